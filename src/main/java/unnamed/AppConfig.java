package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The library's settings, read from the "hype.properties" asset; a chat app overrides the
 * library's file with its own asset of that name.
 */
public class AppConfig extends Properties {

    private static final String FILENAME = "hype.properties";
    private static final AppConfig instance = new AppConfig();
    /**
     * Counted down after every load, even a failed one, so a failed read still releases the
     * waiters.
     */
    private static final CountDownLatch loaded = new CountDownLatch(1);

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Properties add up: a later load adds and replaces keys but keeps keys set in between through
     * setProperty.
     */
    public static void load(Context context) {
        try (InputStream stream = context.getAssets().open(FILENAME)) {
            instance.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
            Logger.info("SETTINGS", FILENAME, instance.size());
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
        }
        loaded.countDown();
    }

    /**
     * Blocks until load has run once; an interrupt ends the wait early and restores the thread's
     * interrupt flag.
     */
    public static void waitUntilLoaded(String caller) {
        try {
            Logger.info("WAIT SETTINGS", caller);
            loaded.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String getRequired(String key) {
        String value = instance.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("Missing setting: " + key);
        }
        return value;
    }

    /**
     * Any value but "true" (in any case, once trimmed) reads as false; only a missing key gives
     * the default.
     */
    public static Boolean getBoolean(String key, boolean defaultValue) {
        String value = instance.getProperty(key);
        return value != null ? Boolean.valueOf(value.trim()) : defaultValue;
    }
}
