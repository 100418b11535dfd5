package com.zenviza.android.model;

import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;

/**
 * The context objects are created up front, so their fields can be set without null checks.
 */
public class Request {
    public com.zenviza.android.context.App app;
    public com.zenviza.android.context.User user;
    public com.zenviza.android.context.Device device;

    public Request() {
        app = new com.zenviza.android.context.App();
        user = new User();
        device = new Device();
    }


}
