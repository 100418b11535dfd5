package com.zenviza.android.api;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviza.android.model.Response;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import unnamed.HypeRenderer;
import unnamed.Logger;
import unnamed.MessageManager;
import unnamed.Utils;

/**
 * Static entry point that routes every call through the shared MessageManager and HypeRenderer
 * singletons.
 */
public class Hype {

    private static MessageManager engine = MessageManager.getInstance();
    private static HypeRenderer renderer = HypeRenderer.getInstance();

    /**
     * Initializes the API with the given context.
     *
     * @param ctx application context.
     */
    public static void init(Context ctx) {
        // The engine is started on the calling thread before any message can be collected or
        // rendered.
        engine.start(ctx);
        new Thread(() -> renderer.preload(ctx)).start();
    }

    /**
     * Builds a message for the recipient from the given text and hands it to the engine.
     *
     * @param ctx      application context.
     * @param userName recipient of the message.
     * @param content  message text.
     * @return the built message together with its echo flag.
     */
    public static HypeMessage monetize(Context ctx, String userName, String content) {
        // The returned wrapper keeps the same EMMessage instance that was passed to the engine, so
        // later setFrom calls change that message.
        EMMessage msg = Utils.buildMessage(userName, content);
        engine.collectMessage(ctx, msg);
        // The echo flag comes only from whether the raw text is a hashtag, not from anything the
        // engine does.
        return new HypeMessage(msg, Utils.isHashtag(content));
    }

    /**
     * Renders the message as a Spannable, or returns null when no response can be resolved for it.
     */
    public static Spannable render(Context ctx, EMMessage msg) {
        // This stays null when no response is resolved, so callers must handle a null result.
        Spannable txt = null;
        Response response = resolveResponse(ctx, msg);
        if (response != null) {
            txt = renderer.buildSpannable(ctx, msg, response);
        }
        return txt;
    }

    /**
     * Renders the message into the given TextView.
     */
    public static void render(Context ctx, EMMessage msg, TextView textView) {
        Response response = resolveResponse(ctx, msg);
        if (response != null) {
            // The old rendering is cleared first so that text and indicator are not drawn over
            // what a recycled view showed before.
            renderer.clearRendering(ctx, msg, response, textView);
            renderer.renderText(ctx, msg, response, textView);
            renderer.renderIndicator(ctx, msg, response, textView);
        }
    }

    /**
     * Renders the message's links and indicator into the given container.
     */
    public static void render(Context ctx, EMMessage msg, ViewGroup viewGroup) {
        // The rendering steps run only when a response is resolved; otherwise the container is
        // left untouched.
        Response response = resolveResponse(ctx, msg);
        if (response != null) {
            renderer.renderLinkGroup(ctx, msg, response, viewGroup);
            renderer.renderIndicatorGroup(ctx, msg, response, viewGroup);
        }
    }

    // Uses the known response, or rewrites the message and saves it when a response is produced.
    private static Response resolveResponse(Context ctx, EMMessage msg) {
        // A known response is returned without rewriting the message or saving it again.
        Response response = engine.getResponse(msg);
        if (response == null) {
            String user = EMClient.getInstance().getCurrentUser();
            Logger.info("RESPONSE USER", msg.getMsgId(), user);
            response = engine.rewriteMessage(ctx, msg);
            // The message is saved only after a rewrite produced a response, so a message that got
            // no response is not persisted.
            if (response != null) {
                Logger.info("SAVE MESSAGE", msg.getMsgId(), user);
                EMClient.getInstance().chatManager().saveMessage(msg);
            }
        }
        return response;
    }


}
