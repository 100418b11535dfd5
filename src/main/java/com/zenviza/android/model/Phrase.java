/*
 * One phrase with a value, label and url, plus counting and scoring fields used while ranking;
 * merge adds two phrases' counts together.
 */
package com.zenviza.android.model;

import java.util.HashMap;
import java.util.Map;

import unnamed.Utils;

public class Phrase {
    public String value;
    public String label;

    public String url;

    public Phrase() {
    }

    public Phrase(String value, String label, int occurs, double score) {
        this();
        this.value = value;
        this.label = label;
        this.occurs = occurs;
        this.score = score;
    }

    /**
     * These fields are transient, so Java serialization and serializers that honour the modifier
     * leave them out.
     */
    public transient int occurs = 0;
    public transient double score = 0;
    public transient Map<String, Boolean> docs = new HashMap<>();
    public transient String pattern;
    public transient int words;
    public transient int ndocs;
    public transient double tf;
    public transient double idf;

    /**
     * Adds occurs, score, ndocs, tf and idf of the other phrase into this one; docs, pattern and
     * words stay as they were. The value check runs only with assertions enabled.
     */
    public void merge(Phrase phrase) {
        assert phrase.value.equalsIgnoreCase(this.value) : "phrase has different value";
        this.occurs = this.occurs + phrase.occurs;
        this.score = this.score + phrase.score;
        this.ndocs = this.ndocs + phrase.ndocs;
        this.tf = this.tf + phrase.tf;
        this.idf = this.idf + phrase.idf;
    }

    @Override
    public boolean equals(Object o) {
        return ((Phrase) o).value.equalsIgnoreCase(this.value);
    }

    @Override
    public String toString() {
        return Utils.toJson(this);
    }
}
