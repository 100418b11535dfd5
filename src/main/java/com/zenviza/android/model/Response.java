/*
 * A reply holding a status, a type and one of a text message, inline line or dialog, plus an
 * indicator and matches.
 */
package com.zenviza.android.model;

import java.util.ArrayList;
import java.util.List;

public class Response {

    /**
     * Every constructor runs this, so matches is never null on a new Response.
     */
    public Response() {
        matches = new ArrayList<>();
    }

    public Response(Text text) {
        this();
        msg = text;
    }

    public Response(Inline line) {
        this();
        inline = line;
    }

    public Response(Dialog dialog) {
        this();
        this.dialog = dialog;
    }

    public String status;

    public String type;

    public Text msg;

    public Indicator indicator;

    public Inline inline;

    public List<Match> matches;

    public Dialog dialog;

    /**
     * Prints the first one set among msg, inline and dialog in that order, or Object's default
     * form if none is.
     */
    @Override
    public String toString() {
        if (msg != null)
            return msg.toString();
        if (inline != null)
            return inline.toString();
        if (dialog != null)
            return dialog.toString();
        return super.toString();
    }

}
