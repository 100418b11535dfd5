/*
 * Pairs a chat message with an echo flag; setFrom changes the wrapped message itself, so get()
 * sees the new sender.
 */
package com.zenviza.android.api;

import com.hyphenate.chat.EMMessage;

public class HypeMessage {

    private EMMessage message;
    private boolean echoed;

    /**
     * Package-private, so only code in this package creates instances; Hype.monetize does so.
     */
    HypeMessage(EMMessage message, boolean isEcho) {
        this.message = message;
        this.echoed = isEcho;
    }

    public void setFrom(String user) {
        this.message.setFrom(user);
    }

    public EMMessage get() {
        return message;
    }

    public boolean echo() {
        return echoed;
    }
}
