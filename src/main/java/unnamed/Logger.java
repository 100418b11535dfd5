/*
 * Wraps Android's Log so each entry's tag is padded to a fixed width and prefixed with "++ ", and
 * its values are joined with spaces, either as String.valueOf text or as Gson JSON from Utils.
 * Each method catches a RuntimeException from the logging call, such as the one android.jar stubs
 * throw on a plain JVM, and prints to standard output instead. The JSON methods fall back to the
 * plain join.
 */
package unnamed;

import android.util.Log;

public class Logger {

    /**
     * Tags shorter than this are padded with trailing spaces, so "HYPE URL" becomes "HYPE URL
     * "; longer tags are kept whole, not cut.
     */
    private static int tagWidth = 12;

    public static void verbose(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.v("++ " + tag, joinValues(values));
        } catch (RuntimeException e) {
            // If padding already ran, the fallback prints the padded tag, without the "++ "
            // prefix.
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void debug(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.d("++ " + tag, joinValues(values));
        } catch (RuntimeException e) {
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void info(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.i("++ " + tag, joinValues(values));
        } catch (RuntimeException e) {
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void infoJson(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.i("++ " + tag, joinJsonValues(values));
        } catch (RuntimeException e) {
            // The fallback uses joinValues, so a failure inside JSON serialization still gets the
            // values printed as plain text.
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void warnJson(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.w("++ " + tag, joinJsonValues(values));
        } catch (RuntimeException e) {
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void warn(String tag, Throwable ex) {
        try {
            tag = pad(tag, tagWidth);
            Log.w("++ " + tag, ex);
        } catch (RuntimeException e) {
            ex.printStackTrace();
        }
    }

    public static void errorJson(String tag, Object... values) {
        try {
            tag = pad(tag, tagWidth);
            Log.e("++ " + tag, joinJsonValues(values));
        } catch (RuntimeException e) {
            System.out.println(tag + " " + joinValues(values));
        }
    }

    public static void error(String tag, Throwable ex) {
        try {
            tag = pad(tag, tagWidth);
            // Only the throwable is logged, with no message text.
            Log.e("++ " + tag, null, ex);
        } catch (RuntimeException e) {
            ex.printStackTrace();
        }
    }

    private static String joinValues(Object[] values) {

        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(String.valueOf(value));
        }

        // With no values a single space is returned instead of an empty string.
        return sb.length() > 0 ? sb.toString() : " ";
    }

    private static String joinJsonValues(Object[] values) {

        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(Utils.toJson(value));
        }

        return sb.toString();
    }

    /**
     * "%1$-12s" left-justifies the tag in a field of the given width.
     */
    private static String pad(String tag, int width) {
        return String.format("%1$-" + width + "s", tag);
    }
}
