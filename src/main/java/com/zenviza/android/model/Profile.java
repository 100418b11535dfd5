package com.zenviza.android.model;

import java.util.Date;

/**
 * Holds context with a timestamp; init is a hook that runs from the constructor.
 */
public class Profile {
    public com.zenviza.android.context.App app;
    public com.zenviza.android.context.User user;
    public Date ts;
    public com.zenviza.android.context.Device device;

    public Profile() {
        init();
    }

    public void init() {
    }
}
