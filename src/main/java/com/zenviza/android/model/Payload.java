/*
 * Bundles app, user and device taken from a Request with one of a message, an event or an action;
 * each constructor sets only one of the three.
 */
package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;
import com.zenviza.android.enums.Action;

public class Payload {
    public App app;
    public User user;
    public Device device;
    public Text message;

    public Event event;

    public Action action;

    public Payload() {
    }

    public Payload(Request ctx, Text message) {
        this();
        copyContext(ctx);
        this.message = message;
    }

    public Payload(Request ctx, Event event) {
        this();
        copyContext(ctx);
        this.event = event;
    }

    public Payload(Request ctx, Action action) {
        this();
        copyContext(ctx);
        this.action = action;
    }

    /**
     * Copies references, not objects, so later changes to the Request's app, user or device show
     * in this payload; a null ctx throws NullPointerException.
     */
    private void copyContext(Request ctx) {
        this.device = ctx.device;
        this.app = ctx.app;
        this.user = ctx.user;
    }

}
