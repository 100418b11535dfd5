/*
 * Stand-in for the chat SDK's message body, the type that EMMessage.getBody() answers.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
