/*
 * Stand-in for the chat SDK's message: type, chat type, status, sender, recipient, id, times,
 * body and string attributes, held in memory.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /**
     * Only TXT here; the SDK's type enum also has image, voice, file and more.
     */
    public enum Type {TXT}

    /**
     * Only one-to-one chat; the SDK also has group chat and chat room.
     */
    public enum ChatType {Chat}

    public enum Status {SUCCESS}

    private final Type type;
    private ChatType chatType;
    private Status status;
    private String from;
    private String to;
    private String msgId;
    private long msgTime;
    private long localTime;
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    /**
     * A text message from the logged-in user to the given recipient.
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Type.TXT);
        message.setChatType(ChatType.Chat);
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setTo(to);
        message.setMsgId(UUID.randomUUID().toString());
        message.addBody(new EMTextMessageBody(content));
        message.setMsgTime(System.currentTimeMillis());
        message.setLocalTime(message.getMsgTime());
        return message;
    }

    public Type getType() {
        return type;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
