/*
 * Holds app, user, device and timestamp; the constructor calls init, which does nothing here, so
 * every field starts null.
 */
package com.zenviza.android.model;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;

import java.util.Date;

public class Profile {
    public App app;
    public User user;
    public Date ts;
    public Device device;

    public Profile() {
        init();
    }

    public void init() {
    }
}
