/*
 * Two actions, Match and Click; Payload carries one.
 */
package com.zenviza.android.enums;

public enum Action {
    Match,
    Click
}
