/*
 * Holds a user's identity; the three-argument constructor derives the id from hash codes of its
 * inputs.
 */
package com.zenviza.android.context;

public class User {
    public String id;
    public String username;
    public String avatar;

    public User() {}

    public User(String appId, String userName, String avatarUrl) {
        // Joins the two products as strings: appId "a" and userName "a" (hash 97) give 1261 and
        // 1649, so "12611649". A null argument throws NullPointerException.
        this.id = appId.hashCode() * 13L + "" + userName.hashCode() * 17L;
        this.username = userName;
        this.avatar = avatarUrl;
    }
}
