package com.zenviza.android.model;

/**
 * One choice of an inline reply.
 */
public class Choice {
}
