/*
 * A line of text with type, color and choices; printed as JSON.
 */
package com.zenviza.android.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.Utils;

public class Inline {

    public Inline() {

    }

    public Inline(String text) {
        this();
        this.text = text;
    }

    public String type;

    public String text;

    public String color;

    /**
     * Starts as an empty list, so a new Inline never has null choices.
     */
    public List<Choice> choices = new ArrayList<>();

    @Override
    public String toString() {
        return Utils.toJson(this);
    }
}
