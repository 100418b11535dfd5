/*
 * Pairs a Match with an icon name.
 */
package com.zenviza.android.model;

public class Indicator {

    public Indicator() {

    }

    public Indicator(Match match) {
        this.match = match;
    }

    public Indicator(Match match, String icon) {
        this.match = match;
        this.icon = icon;
    }

    public Match match;

    public String icon;

    /**
     * Prints the icon, so it is null after the no-argument or one-argument constructor.
     */
    @Override
    public String toString() {
        return icon;
    }
}
