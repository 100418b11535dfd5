/*
 * Describes a yes/no prompt with a title and text.
 */
package com.zenviza.android.model;

import unnamed.Utils;

public class Confirm {

    /**
     * toString returns the stored lowercase word, so yes prints as "yes".
     */
    public enum Response {
        yes("yes"), no("no");


        private String value;

        Response(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    };

    public String title;

    public String text;

    /**
     * The confirm answer is yes and the dismiss answer is no unless reassigned.
     */
    public Response ok = Response.yes;

    public Response dismiss = Response.no;

    @Override
    public String toString() {
        return Utils.toJson(this);
    }


}
