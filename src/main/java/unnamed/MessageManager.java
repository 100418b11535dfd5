package unnamed;

import android.content.Context;

import com.zenviza.android.enums.Type;
import com.zenviza.android.model.Event;
import com.zenviza.android.model.Payload;
import com.zenviza.android.model.Phrases;
import com.zenviza.android.model.Request;
import com.zenviza.android.model.Response;
import com.zenviza.android.model.Text;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine: holds the request context and the phrase set, posts messages and events to the
 * API, and rewrites messages into link responses.
 */
public class MessageManager {
    private static MessageManager instance;
    /**
     * Synchronized, so concurrent first calls still create only one engine.
     */
    public static synchronized MessageManager getInstance() {
        if (instance == null) instance = new MessageManager();
        return instance;
    }

    /**
     * A single worker thread, so message posts leave in the order they were collected, and off the
     * caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Request request = new Request();
    private Phrases phrases = new Phrases();

    private MessageManager() {
    }

    /**
     * Context and phrases are each built aside and then assigned whole; a failed phrase fetch
     * leaves an empty phrase set rather than the earlier one.
     */
    public void start(Context context) {
        AppConfig.load(context);
        Request ctx = new Request();
        ctx.app = AppContext.getApp(context);
        ctx.device = AppContext.getDevice(context);
        ctx.user = AppContext.getUser();
        request = ctx;
        try {
            Phrases loaded = ApiClient.fromJson(ApiClient.get("/phrases"), Phrases.class);
            loaded.index();
            phrases = loaded;
            Logger.info("PHRASES LOADED", phrases.values.size());
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
            phrases = new Phrases();
        }
    }

    public void collectMessage(Context context, EMMessage message) {
        // The payload is built with the current context on the caller's thread before the post is
        // queued. Only text bodies pass the cast; any other body type throws here.
        Payload payload = new Payload(request, new Text(((EMTextMessageBody) message.getBody()).getMessage()));
        executor.execute(() -> {
            try {
                ApiClient.post("/messages", payload);
            } catch (Exception ex) {
                Logger.error("ERROR", ex);
            }
        });
    }

    public Response getResponse(EMMessage message) {
        return HypeRenderer.getInstance().parseResponse(message);
    }

    /**
     * Non-text messages get a null response and no attribute. The response is stored on the
     * message under "hypeData", where rendering and printLinks read it back.
     */
    public Response rewriteMessage(Context context, EMMessage message) {
        if (message.getType() != EMMessage.Type.TXT) {
            return null;
        }
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        Response response = Linkify.linkify(Type.Link, new Text(body.getMessage()), phrases);
        message.setAttribute("hypeData", Utils.toJson(response, false));
        return response;
    }

    /**
     * Posts on the calling thread, unlike collectMessage; failures are only logged.
     */
    public void recordEvent(Event event) {
        try {
            ApiClient.post("/events", new Payload(request, event));
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
        }
    }
}
