/*
 * Holds app identity fields; channel is "Chat" unless assigned.
 */
package com.zenviza.android.context;

public class App {
    public String domain;
    public String name;
    public String id;
    public String digest;
    public String channel = "Chat";
}
