package com.zenviza.android.model;

/**
 * Wraps the message text so that it posts as {"text": ...}.
 */
public class Text {
    public String text;

    public Text(String text) {
        this.text = text;
    }
}
