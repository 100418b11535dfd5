/*
 * Counts activity for one app, user and device since a timestamp: messages, words and phrases as
 * atomic counters, plus per-action counters for matches and links. initCounters both sets up and
 * resets them all.
 */
package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Summary {
    public Device device;
    public Date ts;
    public App app;
    public User user;
    public AtomicInteger msgs;
    public AtomicInteger words;
    public AtomicInteger phrases;
    public Map<String, AtomicInteger> matches;
    public Map<String, AtomicInteger> links;

    public Summary() {
        initCounters();
    }

    /**
     * Needs initCounters to have run; words and phrases alone do not count as activity.
     */
    public boolean hasActivity() {
        return msgs.get() > 0 || matches.size() > 0 || links.size() > 0;
    }

    public void countMatch(Event event) {
        AtomicInteger integer = matches.get(event.action);
        if (integer == null) {
            integer = new AtomicInteger();
            // New counters are stored under the string form of event.action, so a null action is
            // stored as "null".
            matches.put(event.action+"", integer);
        }
        integer.getAndIncrement();
    }

    public void countLink(Event event) {
        AtomicInteger integer = links.get(event.action);
        if (integer == null) {
            integer = new AtomicInteger();
            links.put(event.action+"", integer);
        }
        integer.getAndIncrement();
    }

    /**
     * Sets ts to now and replaces every counter and map, dropping earlier counts.
     */
    public void initCounters() {
        ts = new Date();
        msgs = new AtomicInteger();
        words = new AtomicInteger();
        phrases = new AtomicInteger();
        matches = new Hashtable<>();
        links = new Hashtable<>();
    }

}
