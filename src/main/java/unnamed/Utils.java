/*
 * Static helpers shared by the other classes: hashtag detection and building Hyphenate chat
 * messages, blank checks and placeholder removal, timing and progress text, list joining, and JSON
 * conversion through Gson. None keeps state beyond the placeholder constant, and each Gson call
 * builds a fresh instance.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;
import java.util.UUID;

public class Utils {

    /**
     * The same token that Linkify.buildUrl replaces with the encoded text.
     */
    private static final String PLACEHOLDER = "${TEXT}";

    public static boolean isHashtag(String value) {
        // Only a '#' at the very first character counts, so " #tag" is not a hashtag.
        return value != null && (value.indexOf("#") == 0);
    }

    /**
     * For hashtag content, builds a local message that appears already received, sent from and to
     * the same user, with the hashtag as its text. Any other content gets an ordinary outgoing text
     * message to the user.
     */
    public static EMMessage buildMessage(String userName, String content) {
        if (isHashtag(content)) {
            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.Chat);
            message.setTo(userName);
            message.setFrom(userName);
            message.setMsgId(UUID.randomUUID().toString());

            EMTextMessageBody body = new EMTextMessageBody(content);
            message.addBody(body);

            message.setStatus(EMMessage.Status.SUCCESS);
            message.setMsgTime(System.currentTimeMillis());
            message.setLocalTime(message.getMsgTime());
            return message;
        } else {
            return EMMessage.createTxtSendMessage(content, userName);
        }
    }

    public static boolean isBlank(String value) {
        // Whitespace-only strings count as blank as well as null and empty ones.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Removes the placeholder '${TEXT}' from the value.
     */
    public static String stripPlaceholder(String value) {
        String url = value;

        if (url.contains(PLACEHOLDER)) {
            url = url.replace(PLACEHOLDER, "");
        }

        return url;
    }

    public static boolean isLocalAddress(String url) {
        // String.matches needs the whole string to match, so a URL with a scheme or port returns
        // false.
        return url.matches("127.0.0.1|192.168.10.0");
    }

    public static String formatProgress(
            long end, long start, long limit) {
        // end and start are milliseconds and limit is seconds; integer division truncates, so
        // 45500 ms against a 60 s limit gives "45/60s (75%)", and a limit of zero or less shows
        // 0%.
        long time = (end - start) / 1000;

        String msg = time + "/" + limit + "s";

        int percent = (int)((limit > 0) ? (time / (double) limit) * 100 : 0);
        msg += " (" + percent + "%)";
        return msg;
    }

    public static boolean isTimedOut(long end, long start, long limit) {
        // The limit is turned into milliseconds; elapsed time exactly equal to it is not yet a
        // timeout.
        return end - start > limit * 1000;
    }

    public static void sleepSeconds(int seconds) {
        try {
            // An interrupt ends the sleep early and the method returns normally.
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
        }
    }

    public static String join(List<? extends Object> values, String delim) {

        StringBuilder list = new StringBuilder();
        for (Object value : values) {
            if (list.length() > 0) {
                list.append(delim);
            }
            list.append(String.valueOf(value));
        }

        return list.toString();
    }

    public static String toJson(Object value, boolean prettyPrint) {
        return createGson(prettyPrint).toJson(value);
    }

    public static String toJson(Object value) {
        // This form always pretty-prints, so JSON logged through Logger spans several lines.
        return gson().toJson(value);
    }

    public static <T> T fromJson(String value, Class<T> classOfT) {
        return gson().fromJson(value, classOfT);
    }

    private static Gson gson() {
        return createGson(true);
    }

    private static Gson createGson(boolean prettyPrint) {

        GsonBuilder builder = new GsonBuilder();
        // Dates are written in an ISO-8601 style with the zone offset, such as "+08:00".
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        if (prettyPrint) {
            builder.setPrettyPrinting();
        }

        return builder.create();
    }
}
