/*
 * Holds a list of phrases and builds a lookup from each phrase's first word to the phrases that
 * start with it. index lowercases each value and label and files the phrase under the first token
 * of each; findMatches then looks up a first word in that map. index must run before findMatches
 * returns anything, and it runs only once.
 */
package com.zenviza.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger;
import unnamed.PhraseExtractor;
import unnamed.Utils;

public class Phrases {
    public List<Phrase> values = new ArrayList<>();
    public transient Map<String, List<Phrase>> map = new LinkedHashMap<>();
    public String url;

    /**
     * The key must already be lowercase, since every key is stored lowercased. Returns the live
     * internal list when found, otherwise an immutable empty list.
     */
    public List<Phrase> findMatches(String matchStart) {
        List<Phrase> phrases = this.map.get(matchStart);
        if (phrases != null) {
            Logger.info("MATCHES", Utils.toJson(phrases));
            return phrases;
        }
        return Collections.emptyList();
    }

    public void index() {
        // Skips the work when the map is already filled or there is nothing to index, so later
        // changes to values are not picked up.
        if (map.size() != 0 || values.size() == 0) return;

        for (Phrase phrase : values) {
            // A null or empty value or label becomes "" and is not indexed.
            if (phrase.value == null || phrase.value.length() <= 0) {
                phrase.value = "";
            } else {
                phrase.value = phrase.value.toLowerCase();
                indexPhrase(phrase, phrase.value);
            }

            if (phrase.label == null || phrase.label.length() <= 0) {
                phrase.label = "";
            } else {
                phrase.label = phrase.label.toLowerCase();
                indexPhrase(phrase, phrase.label);
            }
        }

        Logger.info("PHRASES MAP", Utils.toJson(map));

    }

    /**
     * Tokenizes with PhraseExtractor.tokenize and files the phrase under its first token; empty
     * token lists are ignored.
     */
    public void indexPhrase(Phrase phrase, String txtToIndex) {
        List<String> tokens = PhraseExtractor.tokenize(txtToIndex, true);
        if (tokens.size() <= 0) {
            return;
        }
        String firstWord = tokens.get(0).toLowerCase();

        List<Phrase> phrases = map.get(firstWord);
        if (phrases == null) {
            phrases = new ArrayList<>();
            map.put(firstWord, phrases);
        }
        // contains uses Phrase.equals, which compares values ignoring case, so a phrase whose
        // value and label share a first word is stored once.
        if (phrases.contains(phrase)) {
            return;
        }
        phrases.add(phrase);
    }

    @Override
    public String toString() {
        return values != null ? values.toString() : null;
    }

}
