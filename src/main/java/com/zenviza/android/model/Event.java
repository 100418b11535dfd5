package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;
import com.zenviza.android.enums.Action;
import com.zenviza.android.enums.Type;

import unnamed.Utils;

/**
 * Something that happened to a message, with the context it happened in.
 */
public class Event {
    public App app;
    public User user;
    public Device device;
    public Type type;
    public Action action;
    public String result;

    /**
     * A new event with this one's type, action and result, and no context.
     */
    public Event createEvent() {
        // Only type, action and result are copied; app, user and device stay null here and reach
        // the API through the engine's request context.
        Event event = new Event();
        event.type = type;
        event.action = action;
        event.result = result;
        return event;
    }

    public String toJson() {
        return Utils.toJson(this);
    }
}
