package com.zenviza.android.model;

import java.util.HashMap;

/**
 * A String-to-String HashMap with no added members.
 */
public class Time extends HashMap<String, String> {

}
