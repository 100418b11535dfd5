/*
 * Score bounds; Double lets either bound stay null.
 */
package com.zenviza.android.model;

public class Sentiment {

    public Double minScore;
    public Double maxScore;

}
