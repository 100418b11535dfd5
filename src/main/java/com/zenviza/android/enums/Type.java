/*
 * Link is the only constant in this type.
 */
package com.zenviza.android.enums;

public enum Type {

    Link;

}
