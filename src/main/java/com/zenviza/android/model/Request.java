package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;

/**
 * Carries app, user and device for outgoing calls; the constructor fills all three with new empty
 * objects, so none is null.
 */
public class Request {
    public App app;
    public User user;
    public Device device;

    public Request() {
        app = new App();
        user = new User();
        device = new Device();
    }


}
