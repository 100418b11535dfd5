/*
 * Location criteria: lists of country, region, city and postal values, plus lat, lng and radius.
 */
package com.zenviza.android.model;

import java.math.BigDecimal;
import java.util.List;

public class Geo {
    public List<String> country;
    public List<String> region;
    public List<String> city;
    public List<String> postal;
    public BigDecimal lat;
    public BigDecimal lng;
    public BigDecimal radius;

}
