package com.zenviza.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list of rules, starting empty, with a shared icon, url and expiry.
 */
public class Rules {

    public List<Rule> values = new ArrayList<>();

    public String icon;

    public String url;

    public Date expires;

}
