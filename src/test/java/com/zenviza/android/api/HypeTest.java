package com.zenviza.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenviza.android.context.User;
import com.zenviza.android.model.Response;
import com.zenviza.android.ui.WebActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import unnamed.ApiClient;
import unnamed.AppContext;
import unnamed.AppConfig;
import unnamed.Utils;

/**
 * The chat app's calls through Hype, the engine and the renderer, against the API stand-in on
 * the port that hype.properties names.
 */
@RunWith(RobolectricTestRunner.class)
public class HypeTest {

    /**
     * The set-level url is the default, and a phrase with its own url overrides it. ${TEXT} is
     * filled with the matched phrase, lower-cased and form-encoded, as in new+iphone+camera.
     */
    private static final String PHRASES = "{\"url\": \"http://ads.test/set?q=${TEXT}\", \"values\": ["
            + "{\"value\": \"new iPhone camera\", \"url\": \"http://shop.test/item?q=${TEXT}\"},"
            + "{\"value\": \"great pictures\"}, {\"value\": \"coffee maker\"},"
            + "{\"value\": \"智能手表\"}, {\"value\": \"周末旅行\"}]}";
    private static final String TEXT = "My new iPhone camera takes great pictures";
    /**
     * "Great pictures" is linked here, while "maker of my coffee" is not the phrase as written, so
     * "coffee maker" comes back only as the indicator.
     */
    private static final String TEXT_WITH_INDICATOR = "Great pictures of the maker of my coffee";

    /**
     * Any bytes will do: the app digest is checked to be the Base64 of their SHA digest.
     */
    private static final byte[] SIGNATURE = {1, 2, 3};
    private static ApiServer api;
    private Activity activity;

    @BeforeClass
    public static void startApi() throws Exception {
        Path phrases = Files.createTempFile("phrases", ".json");
        Files.writeString(phrases, PHRASES);
        // Port 8090 must match the one named in hype.properties, where the library reads the API
        // address.
        api = new ApiServer(8090, phrases);
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void init() {
        EMClient.getInstance().login("alice", "secret");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature(SIGNATURE)};
        Hype.init(activity);
        api.received.clear();
    }

    /**
     * Waits up to 10 seconds for each post and fails if no match arrives. Posts that don't match
     * are used up, so a later wait won't see them.
     */
    private static String awaitPost(String path, String holding) throws InterruptedException {
        String post;
        while ((post = api.received.poll(10, TimeUnit.SECONDS)) != null) {
            if (post.startsWith(path + " ") && post.contains(holding)) return post;
        }
        fail("nothing posted to " + path + " holding " + holding);
        return null;
    }

    private EMMessage send(String text) {
        return Hype.monetize(activity, "bob", text).get();
    }

    @Test
    public void monetizePostsTheMessageWithItsContext() throws Exception {
        HypeMessage message = Hype.monetize(activity, "bob", TEXT);
        assertFalse(message.echo());
        assertEquals("alice", message.get().getFrom());
        assertEquals("bob", message.get().getTo());

        // Posting is asynchronous, so the test waits for the post rather than checking at once.
        String post = awaitPost("/messages", "\"message\":{\"text\":\"" + TEXT + "\"}");
        assertTrue(post, post.contains("\"domain\":\"example.com\",\"name\":\"Hype Demo\",\"id\":\"demo-app-key\""));
        assertTrue(post, post.contains("\"id\":\"" + new User("demo-app-key", "alice", null).id + "\""));
        assertTrue(post, post.contains("\"tz\":"));
        // Base64.DEFAULT ends in a newline, and the expected value is encoded the same way.
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(SIGNATURE), Base64.DEFAULT),
                AppContext.getApp(activity).digest);
        AppContext.buildDevice(activity);
        AppContext.buildDevice(activity);
        // The main looper runs first, so the listener is registered before it is counted; two
        // builds still leave just one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());

        // setFrom changes the wrapped message itself.
        message.setFrom("carol");
        assertEquals("carol", message.get().getFrom());
    }

    @Test
    public void hashtagGivesALocalEchoMessage() {
        HypeMessage message = Hype.monetize(activity, "bob", "#coffee");
        assertTrue(message.echo());
        assertEquals("bob", message.get().getFrom());
        assertEquals("bob", message.get().getTo());
        assertEquals(EMMessage.Status.SUCCESS, message.get().status());
    }

    @Test
    public void renderStoresTheResponseAndSavesTheMessageOnce() {
        EMMessage message = send(TEXT);
        // The first render stores the response and saves the message; the second reuses the same
        // stored string (assertSame) instead of rewriting it.
        Hype.render(activity, message);
        String stored = message.getStringAttribute("hypeData", null);
        assertTrue(stored, Utils.fromJson(stored, Response.class).matches.get(0).url.endsWith("?q=new+iphone+camera"));
        assertSame(message, EMClient.getInstance().chatManager().getMessage(message.getMsgId()));

        Spannable again = Hype.render(activity, message);
        assertSame(stored, message.getStringAttribute("hypeData", null));
        assertEquals(2, again.getSpans(0, again.length(), ClickableSpan.class).length);
    }

    @Test
    public void linksAreHashedColouredAndOpenTheirPage() throws Exception {
        Spannable text = Hype.render(activity, send(TEXT));
        // Each link gets a '#' inserted in front, which shifts later offsets; each colour span
        // starts where its link starts.
        assertEquals("My #new iPhone camera takes #great pictures", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("#new iPhone camera", spanned(text, links[0]));
        assertEquals("#great pictures", spanned(text, links[1]));
        ForegroundColorSpan[] colours = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(0xff46bce8, colours[0].getForegroundColor());
        assertEquals(text.getSpanStart(links[1]), text.getSpanStart(colours[1]));

        // A text already starting with '#' is still linked, and its leading '#' isn't doubled.
        Spannable hashed = Hype.render(activity, send("#智能手表适合周末旅行"));
        assertEquals("#智能手表适合#周末旅行", hashed.toString());
        ClickableSpan[] hashedLinks = hashed.getSpans(0, hashed.length(), ClickableSpan.class);
        assertEquals("#智能手表", spanned(hashed, hashedLinks[0]));
        assertEquals("#周末旅行", spanned(hashed, hashedLinks[1]));

        // A phrase with its own url opens that; one without falls back to the set url. The click
        // also posts a Link/Click event with a WebView device context.
        links[0].onClick(new TextView(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://shop.test/item?q=new+iphone+camera", started.getStringExtra("url"));
        String event = awaitPost("/events", "\"result\":\"new iphone camera\"");
        assertTrue(event, event.contains("\"type\":\"Link\",\"action\":\"Click\""));
        assertTrue(event, event.contains("\"device\":{\"browser\":\"WebView\""));

        links[1].onClick(new TextView(activity));
        assertEquals("http://ads.test/set?q=great+pictures",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    private static String spanned(Spannable text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void renderLinksOffGivesThePlainText() {
        AppConfig.getInstance().setProperty("render_links", "false");
        // With render_links false, rendering gives the plain text with no spans.
        Spannable text = Hype.render(activity, send(TEXT));
        assertEquals(TEXT, text.toString());
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void textViewGetsTheIndicatorAndARecycledViewIsCleared() {
        TextView view = new TextView(activity);
        Hype.render(activity, send(TEXT_WITH_INDICATOR), view);
        assertEquals("#Great pictures of the maker of my coffee", view.getText().toString());
        assertNotNull(view.getCompoundDrawables()[2]);
        assertTrue(view.performClick());
        assertEquals("http://ads.test/set?q=coffee+maker",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Rendering a second message into the same view clears the first one's indicator and click
        // listener, as a recycled row needs.
        Hype.render(activity, send(TEXT), view);
        assertEquals("My #new iPhone camera takes #great pictures", view.getText().toString());
        assertNull(view.getCompoundDrawables()[2]);
        assertFalse(view.hasOnClickListeners());
    }

    @Test
    public void containerGetsTheLinksAndTheIndicator() {
        LinearLayout container = new LinearLayout(activity);
        Hype.render(activity, send(TEXT_WITH_INDICATOR), container);
        // Two children: the linked text, then a view carrying the indicator drawable.
        assertEquals(2, container.getChildCount());
        assertEquals("#Great pictures of the maker of my coffee", ((TextView) container.getChildAt(0)).getText().toString());
        assertNotNull(((TextView) container.getChildAt(1)).getCompoundDrawables()[2]);
    }

    @Test
    public void webActivityLoadsTheUrlWithTheBridge() {
        Intent intent = new Intent(activity, WebActivity.class).putExtra("url", "http://shop.test/item");
        Activity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://shop.test/item", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    @Test
    public void missingSettingNamesItsKey() {
        try {
            AppConfig.getRequired("no_such_key");
            fail();
        } catch (IllegalStateException ex) {
            assertTrue(ex.getMessage().contains("no_such_key"));
        }
    }

    @Test
    public void apiErrorsSayWhatWentWrong() throws Exception {
        // Port 0 takes any free port.
        HttpServer peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        peer.createContext("/locked", exchange -> answer(exchange, 401, "denied"));
        peer.createContext("/broken", exchange -> answer(exchange, 500, "quota exceeded"));
        peer.start();
        String base = "http://localhost:" + peer.getAddress().getPort();
        try {
            // Failures come back as a RuntimeException whose cause holds the message: a 401 gives
            // fixed text, and other statuses give the response body as read, with a newline added.
            assertEquals("Not authorized (401)", failure(() -> ApiClient.get(base + "/locked")));
            assertEquals("quota exceeded\n", failure(() -> ApiClient.postEmpty(base + "/broken", null)));
        } finally {
            peer.stop(0);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String failure(Runnable call) {
        try {
            call.run();
            fail();
            return null;
        } catch (RuntimeException ex) {
            return ex.getCause().getMessage();
        }
    }
}
