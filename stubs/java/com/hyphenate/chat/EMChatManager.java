/*
 * Stand-in for the chat SDK's chat manager: keeps saved messages in memory by their id.
 */
package com.hyphenate.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {

    private final Map<String, EMMessage> messages = new ConcurrentHashMap<>();

    public void saveMessage(EMMessage message) {
        messages.put(message.getMsgId(), message);
    }

    public EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }
}
