/*
 * Holds a device's browser, network, locale, location and update time as public fields; browser
 * starts as "WebView" and the other fields start unset.
 */
package com.zenviza.android.context;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.Utils;

public class Device {
    public String browser = "WebView";
    public String ip;
    public String name;
    public String os;
    public String tz;
    public String lang;
    public String country;
    public String region;
    public String city;
    public String postal;
    public BigDecimal lat;
    public BigDecimal lon;
    public float accuracy;
    public String provider;
    public Date updated;

    public Device() {
    }

    /**
     * Builds the JSON text from these public fields through Utils.toJson.
     */
    public String toJson() {
        return Utils.toJson(this);
    }
}
