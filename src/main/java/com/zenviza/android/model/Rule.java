/*
 * One rule: a link's text, icon and url, its keywords and expiry, and sentiment, Geo and Time
 * conditions.
 */
package com.zenviza.android.model;

import java.util.Date;
import java.util.List;

import unnamed.Utils;

public class Rule {

    public String id;

    public String name;

    public String icon;

    public String url;

    public String text;

    public List<String> keywords;

    public Date expires;

    public Sentiment sentiment;

    public Geo geo;

    public Time time;

    /**
     * Builds JSON from these fields through Utils.toJson.
     */
    public String toJson() {
        return Utils.toJson(this);
    }

}
