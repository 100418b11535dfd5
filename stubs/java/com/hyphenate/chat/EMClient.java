/*
 * Stand-in for the chat SDK's client (the real one is an Android AAR with native code that cannot
 * load on the JVM). It holds the logged-in user and one chat manager, nothing more.
 */
package com.hyphenate.chat;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Logs the chat app's user in; there is no chat server behind the stand-in, so any password
     * is taken.
     */
    public void login(String userName, String password) {
        // Takes effect at once; the SDK's login reports through a callback.
        this.currentUser = userName;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
