/*
 * Turns a chat message that carries a JSON attribute named hypeData into colored, tappable text
 * and an optional icon on Android views, and opens tapped links in WebActivity. A parsed Response
 * supplies Match offsets and an optional Indicator. buildSpannable shifts those offsets, marks
 * each match with a hash sign and attaches click spans, while renderIndicator puts an icon beside
 * the text and gives it a click listener. Both kinds of tap start WebActivity and then record a
 * click Event through MessageManager on a one-thread executor, which also runs the config wait for
 * the optional WebView preload. setupWebView configures a WebView with logging clients and the
 * JavaScript bridge.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenviza.android.context.App;
import com.zenviza.android.context.User;
import com.zenviza.android.enums.Action;
import com.zenviza.android.enums.Type;
import com.zenviza.android.model.Event;
import com.zenviza.android.model.Indicator;
import com.zenviza.android.model.Match;
import com.zenviza.android.model.Request;
import com.zenviza.android.model.Response;
import com.zenviza.android.ui.WebActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class HypeRenderer {
    private static HypeRenderer instance;
    /**
     * Creates the shared instance on the first call, with the MessageManager singleton as its
     * event sink.
     */
    public static HypeRenderer getInstance() {
        if (instance == null) instance = new HypeRenderer(MessageManager.getInstance());
        return instance;
    }

    /**
     * ARGB color applied to every rendered match.
     */
    private static final int linkColor = Color.parseColor("#46bce8");
    private static final int grayColor = Color.parseColor("#757575");
    private static final int whiteColor = Color.parseColor("#ffffff");

    /**
     * One worker thread, so the preload task and the click-event recordings run off the UI thread
     * one at a time, in submission order.
     */
    private ExecutorService executor;

    /**
     * Set on the first preload call, so later calls return without queuing anything.
     */
    private AtomicBoolean preloadStarted = new AtomicBoolean(false);
    /**
     * Receives each click Event through recordEvent.
     */
    private MessageManager eventSink;

    HypeRenderer(MessageManager eventSink) {
        this.executor = Executors.newFixedThreadPool(1);
        this.eventSink = eventSink;
    }

    /**
     * Returns at once. The queued task blocks on AppConfig loading on the worker thread, and only
     * when the config flag web_preload is true does it build a WebView on the main thread and
     * start loading web_url in it. Errors are logged and never reach the caller.
     */
    public void preload(Context context) {
        if (!preloadStarted.getAndSet(true)) {
            executor.execute(() -> {
                Logger.info("@@@ HYPE UI (release)");
                AppConfig.waitUntilLoaded(HypeRenderer.class.getSimpleName());
                try {
                    Boolean webPreload = AppConfig.getBoolean("web_preload", false);
                    if (!webPreload) {
                        Logger.info("### PRELOAD DISABLED");
                    } else {
                        // A WebView is made on a thread with a Looper: the main one.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                WebView view = new WebView(context);
                                String url = AppConfig.getRequired("web_url");
                                Logger.info("WEBVIEW PRELOAD", url);
                                // This WebView is never attached to a layout; with the flag true,
                                // setupWebView also sets cache mode LOAD_NO_CACHE before loading.
                                setupWebView(view, url, true);
                            } catch (Exception ex) {
                                Logger.error("ERROR", ex);
                            }
                        });
                    }
                } catch (Exception ex) {
                    Logger.error("ERROR", ex);
                }
            });
        }
    }

    /**
     * Returns null when the attribute is absent, empty or fails to parse, so callers must treat
     * null as a plain message.
     */
    public Response parseResponse(EMMessage message) {
        try {
            String hypeJson = message.getStringAttribute("hypeData", null);
            if (hypeJson != null && hypeJson.length() > 0) {
                return Utils.fromJson(hypeJson, Response.class);
            }
            return null;
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
            return null;
        }
    }

    /**
     * Removes the compound drawables and click listener that renderIndicator sets; the text and
     * its spans are left as they are.
     */
    public void clearRendering(Context context, EMMessage message, Response response, TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textView.setOnClickListener(null);
    }

    public void renderText(Context context, EMMessage message, Response response, TextView textView) {
        textView.setText(buildSpannable(context, message, response), TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans from
        // buildSpannable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns plain text for non-text messages, when config render_links is off, when hypeData is
     * absent or empty, or on any exception. Otherwise it returns the body text with a hash sign
     * before each match, and a link color and click span over each. hypeData only gates the work:
     * the offsets come from the passed response, whose Match objects are changed in place, so a
     * second call with the same response shifts them again.
     */
    public Spannable buildSpannable(Context context, EMMessage message, Response response) {
        Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
        if (message.getType() != EMMessage.Type.TXT) {
            Logger.info("### INVALID TYPE", message.getType());
            // For a non-text body the result is the string form of the body object.
            return spannableFactory.newSpannable(message.getBody() + "");
        }

        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        Boolean renderLinks = AppConfig.getBoolean("render_links", false);
        if (!renderLinks) {
            Logger.info("### RENDER DISABLED");
            return spannableFactory.newSpannable(body.getMessage());
        }
        try {
            String hypeJson = message.getStringAttribute("hypeData", null);
            if (hypeJson != null && hypeJson.length() > 0) {
                StringBuilder text = new StringBuilder(body.getMessage());
                Request request = new Request();
                // Built once per call and shared by every span; only its user reaches the click
                // Event.
                request.app = AppContext.getApp(context);
                request.device = AppContext.getDevice(context);
                request.user = AppContext.getUser();
                // Offsets must come in ascending start order, because each insertion shifts only
                // the later matches by the running count.
                final int origMatchCount = response.matches.size();
                // Each match is moved by the '#'s inserted before it, into the text's offsets.
                int inserted = 0;
                for (int i = 0; i < origMatchCount; i++) {
                    Match m = response.matches.get(i);
                    // Matches with a negative start are left untouched and get no span.
                    if (m.start >= 0) {
                        m.start += inserted;
                        m.end += inserted;
                        // Example: body 'I like shoes' with match 7..12. Position 6 is a space, so
                        // no hash is found there; '#' goes in at 7, giving 'I like #shoes', the
                        // match becomes 7..13 and inserted becomes 1. Had the body read 'I like
                        // #shoes' with match 8..13, the hash at 7 is found and start moves back to
                        // 7, with nothing inserted. A match at start 0 always gets a hash
                        // inserted, since start - 1 is negative.
                        int nextHash = text.indexOf("#", m.start - 1);
                        if (m.start - 1 >= 0 && nextHash == m.start - 1) {
                            if (m.start - 1 >= 0 && nextHash == m.start - 1) {
                                m.start = m.start -1;
                            }
                        }
                        else {
                            text.insert(m.start, "#");
                            m.end++;
                            inserted++;
                        }
                    }
                }
                Spannable newSpan = spannableFactory.newSpannable(text.toString());
                SpannableString spannableString = new SpannableString(newSpan);
                for (int i = 0; i < response.matches.size(); i++) {
                    Match m = response.matches.get(i);
                    // Spans are set only on non-empty ranges. An end past the text length makes
                    // setSpan throw, and the catch then returns plain text.
                    if (m.start >= 0 && m.end > m.start) {
                        spannableString.setSpan(new ForegroundColorSpan(linkColor), m.start, m.end, 0);
                        // The color span and the click span cover the same range, including the
                        // hash sign.
                        spannableString.setSpan(linkSpan(context, request, m), m.start, m.end, 0);
                    }
                }
                return spannableString;
            }
            return spannableFactory.newSpannable(body.getMessage());
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
            return spannableFactory.newSpannable(body.getMessage());
        }
    }

    /**
     * Does nothing when the response has no indicator. Otherwise it decodes either the bundled
     * asset icons/gold_envelope4.png or the image at indicator.icon, fetched on the calling
     * thread. It places the image to the right of the text and makes a tap anywhere on the
     * TextView open the indicator's match. Only IOException is caught and logged, and the stream
     * is closed in every case.
     */
    public void renderIndicator(Context context, EMMessage message, Response response, TextView textView) {
        Indicator indicator = response.indicator;
        Logger.info("RENDER INDICATOR", indicator);
        if (indicator != null) {
            try {
                InputStream iconStream = null;
                try {
                    Request request = new Request();
                    request.app = AppContext.getApp(context);
                    request.device = AppContext.getDevice(context);
                    request.user = AppContext.getUser();
                    Bitmap imageBitmap = null;
                    if (indicator.icon == null) {
                        AssetManager am = context.getAssets();
                        iconStream = am.open("icons/gold_envelope4.png");
                        imageBitmap = BitmapFactory.decodeStream(iconStream);
                    } else {
                        Logger.info("INDICATOR ICON", message.getMsgId() + " " + indicator.icon);
                        iconStream = new URL(indicator.icon).openConnection().getInputStream();
                        imageBitmap = BitmapFactory.decodeStream(iconStream);
                    }
                    // The third of the four drawable slots is the right side.
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            new BitmapDrawable(context.getResources(), imageBitmap), null);
                    // Gap between the text and the icon, in pixels.
                    textView.setCompoundDrawablePadding(20);
                    // indicator.match supplies both the URL and the Event for the tap.
                    textView.setOnClickListener(indicatorClickListener(context, request, indicator.match));
                } finally {
                    if (iconStream != null) iconStream.close();
                }
            } catch (IOException ioex) {
                Logger.info("ERROR", ioex);
            }
        }
    }

    /**
     * Appends a new TextView with the rendered links. Nothing is removed first, so each call adds
     * another child.
     */
    public void renderLinkGroup(Context context, EMMessage message, Response response, ViewGroup view) {
        TextView textView = new TextView(context);
        renderText(context, message, response, textView);
        view.addView(textView);
    }

    /**
     * Adds a child only when the response has an indicator.
     */
    public void renderIndicatorGroup(Context context, EMMessage message, Response response, ViewGroup view) {
        if (response.indicator != null) {
            TextView indicatorView = new TextView(context);
            renderIndicator(context, message, response, indicatorView);
            view.addView(indicatorView);
        }
    }

    /**
     * Click span for one match. It starts WebActivity with the match url in the extra 'url', then
     * queues the click Event on the executor so that recording does not block the tap. The queued
     * task casts the context to Activity, so the context must be one.
     */
    private ClickableSpan linkSpan(Context context, Request origRequest, Match origMatch) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    Logger.info("## LINK URL", origMatch.url);
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", origMatch.url);
                    context.startActivity(intent);
                    executor.execute(() -> {
                        Logger.info("## LINK CLICK", origMatch + "");
                        Event event = origMatch.createEvent();
                        event.device = AppContext.getDevice((Activity)context);
                        event.app = AppContext.getApp(context);
                        // The user comes from the Request built at render time, while device and
                        // app are read again at tap time.
                        event.user = origRequest.user;
                        event.type = Type.Link;
                        event.action = Action.Click;
                        eventSink.recordEvent(event);
                        Logger.info("## LINK DONE", "");
                    });
                } catch (Exception ex) {
                    Logger.error("ERROR", ex);
                }
            }
        };
    }

    /**
     * Same steps as linkSpan, logged under a different tag, for a tap anywhere on the indicator's
     * TextView.
     */
    private View.OnClickListener indicatorClickListener(Context context, Request origRequest, Match origMatch) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Logger.info("INDICATOR CLICK", origMatch.url);
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", origMatch.url);
                    context.startActivity(intent);
                    executor.execute(() -> {
                        Logger.info("## LINK CLICK", origMatch + "");
                        Event event = origMatch.createEvent();
                        event.device = AppContext.getDevice((Activity)context);
                        event.app = AppContext.getApp(context);
                        event.user = origRequest.user;
                        event.type = Type.Link;
                        event.action = Action.Click;
                        eventSink.recordEvent(event);
                        Logger.info("## LINK DONE", "");
                    });
                } catch (Exception ex) {
                    Logger.error("ERROR", ex);
                }
            }
        };
    }


    /**
     * Public entry for showing a page: the same setup as the preload, but it keeps the default
     * cache mode.
     */
    public static void loadWebView(WebView webView, String url) {
        setupWebView(webView, url, false);
    }

    /**
     * Any failure during setup, including one from loadUrl, is rethrown wrapped in a
     * RuntimeException.
     */
    private static void setupWebView(WebView webView, String url, boolean useCache) {
        try {
            WebViewClient webViewClient = new WebViewClient() {
                // Taken when the client is built, so every finished page reports the time since
                // setup, not since its own start.
                private long start = System.currentTimeMillis();

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Logger.info("### PAGE START", (useCache ? "cache" : "render") + " (" + url + ")");
                    super.onPageStarted(view, url, favicon);
                    // The view stays hidden while a page loads and is shown again in
                    // onPageFinished.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    long elapsed = System.currentTimeMillis() - start;
                    Logger.info("### PAGE FINISH", "elapsed: " + elapsed + "ms" + " (" + url + ")");
                    view.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                }
            };

            WebChromeClient chromeClient = new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    Logger.info("### CONSOLE", message.message());
                    super.onConsoleMessage(message);
                    // Returning true marks the console message as handled.
                    return true;
                }
            };

            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);

            JavascriptBridge js = new JavascriptBridge(webView);
            // Page scripts reach the bridge's annotated methods through the global name Android.
            webView.addJavascriptInterface(js, "Android");
            // Alpha 1 of 255: black at almost full transparency.
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);

            if (useCache) {
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            Logger.info("WEBVIEW URL", url);
            webView.loadUrl(url);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static class JavascriptBridge {
        private WebView webView;
        public JavascriptBridge(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public App getApp() {
            return AppContext.getApp(null);
        }

        @JavascriptInterface
        public User getUser() {
            return AppContext.getUser();
        }

        /**
         * Hides the soft keyboard for the window this WebView belongs to, found through the
         * WebView's window token.
         */
        @JavascriptInterface
        public void hideKeyboard() {
            Logger.info("HIDE KEYBOARD", "TRUE");
            InputMethodManager imm = (InputMethodManager)
                    webView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }
}
