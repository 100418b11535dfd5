import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.Signature;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zenviza.android.api.Hype;
import com.zenviza.android.api.HypeMessage;
import com.zenviza.android.model.Match;
import com.zenviza.android.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Utils;

/**
 * A chat app's part, run under Robolectric (the Android host here) against the API stand-in:
 * mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    /**
     * Logs in, sets up an activity with location permission and a signing certificate, starts
     * Hype, then runs a plain and a hashtag message through monetize and every render form,
     * printing what comes out.
     */
    @Test
    public void chat() throws Exception {
        // Hype.monetize sends as the logged-in user, so the login must come before it.
        EMClient.getInstance().login("alice", "secret");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An installed app has a signing certificate; Robolectric's package has none.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("3082010a0282010100c4")};
        Hype.init(activity);

        HypeMessage plain = Hype.monetize(activity, "bob",
                "My new iPhone camera takes great pictures of the maker of my coffee");
        // A message starting with '#' comes back as a local echo, so echo() is true for it and
        // false for the plain one.
        HypeMessage hashtag = Hype.monetize(activity, "bob", "#weekend great pictures");
        System.out.println("plain message echo: " + plain.echo());
        System.out.println("hashtag message echo: " + hashtag.echo());

        Spannable text = Hype.render(activity, plain.get());
        System.out.println("rendered: " + text);
        printLinks(plain.get());
        System.out.println("rendered hashtag: " + Hype.render(activity, hashtag.get()));
        printLinks(hashtag.get());

        TextView textView = new TextView(activity);
        Hype.render(activity, plain.get(), textView);
        // Index 2 of the compound drawables is the right-hand one, where the indicator is shown.
        System.out.println("text view: " + textView.getText()
                + " (indicator: " + (textView.getCompoundDrawables()[2] != null) + ")");

        LinearLayout container = new LinearLayout(activity);
        // A container gets one text view for the linked text and, when there is an indicator, a
        // second one carrying it.
        Hype.render(activity, plain.get(), container);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView child = (TextView) container.getChildAt(i);
            System.out.println("container view " + i + ": '" + child.getText()
                    + "' (indicator: " + (child.getCompoundDrawables()[2] != null) + ")");
        }

        // The first link's click starts the web page activity with the link's url in the "url"
        // extra.
        ClickableSpan first = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        first.onClick(new View(activity));
        System.out.println("clicked, started: " + shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // The click event is posted off the main thread: give it time to reach the API.
        Thread.sleep(2000);
    }

    /**
     * Reads back the response that rendering stored under "hypeData", so the message must have
     * been rendered first; the attribute is read with a null default.
     */
    private static void printLinks(EMMessage message) {
        Response response = Utils.fromJson(message.getStringAttribute("hypeData", null), Response.class);
        for (Match match : response.matches) {
            System.out.println("  link '" + match.result + "' -> " + match.url);
        }
        if (response.indicator != null) {
            System.out.println("  indicator -> " + response.indicator.match.url);
        }
    }
}
