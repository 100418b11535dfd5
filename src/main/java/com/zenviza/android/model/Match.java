/*
 * A Match event with a url and a span given by start and end.
 */
package com.zenviza.android.model;

import unnamed.Utils;

public class Match extends Event {

    public Match() {

    }

    public String url;

    public int start = 0;

    public int end = 0;

    @Override
    public String toJson() {
        return Utils.toJson(this);
    }

    @Override
    public String toString() {
        // Prints "url:start:end"; a fresh Match gives "null:0:0".
        return url + ":" + start + ":" + end;
    }
}
