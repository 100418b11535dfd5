package com.zenviza.android.model;

import unnamed.ApiClient;

/**
 * Has no fields, so its text form is whatever ApiClient.toJson produces for an empty object.
 */
public class Dialog {

    @Override
    public String toString() {
        return ApiClient.toJson(this);
    }

}
