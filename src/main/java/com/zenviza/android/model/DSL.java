/*
 * Groups app, user, device and timestamp with phrases keyed by their value; duplicate values are
 * merged rather than stored twice.
 */
package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class DSL {
    public App app;
    public User user;
    public Date ts;
    public Device device;
    public Map<String, Phrase> phrases;

    public DSL() {
        initPhrases();
    }

    /**
     * Matches by exact value, so "Tea" and "tea" get separate entries; a null value throws
     * NullPointerException because Hashtable rejects null keys.
     */
    public void addPhrase(Phrase phrase) {

        Phrase existing = phrases.get(phrase.value);
        if (existing == null) {
            phrases.put(phrase.value, phrase);
        } else {
            existing.merge(phrase);
        }
    }

    /**
     * Replaces the map, dropping any phrases added before.
     */
    public void initPhrases() {
        this.phrases = new Hashtable<>();
    }
}
