/*
 * Scores the sentiment of text by summing integer word scores from AFINN-style JSON lists, one per
 * language in LANGUAGES, loaded from the classpath on first use. The text is split with Segmenter,
 * and each lowercased token is looked up in the list for its detected language.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentimentAnalyzer {
    private static String[] LANGUAGES = {"en", "zh"};

    private static volatile Map<String, ScoreMap> scoresByLanguage = null;

    // Loads once, and publishes the lists only when all of them are read.
    private static synchronized void loadScores() {
        // score checks the field without the lock, so this second check inside it stops concurrent
        // first calls from loading twice.
        if (scoresByLanguage != null) return;
        try {
            Map<String, ScoreMap> loaded = new HashMap<>();
            for (String lang : LANGUAGES) {
                InputStream stream = null;
                try {
                    String filename = "AFINN-" + lang + ".json";
                    Logger.info("### HYPE SENTIMENT", filename);
                    // Files are found through PhraseExtractor's class loader. Lines are joined
                    // without newlines, which JSON allows between tokens.
                    stream = PhraseExtractor.class.getClassLoader().getResourceAsStream(filename);
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                    String line = null;
                    StringBuilder jsonText = new StringBuilder(30 * 1024); // preallocate
                    while ((line = reader.readLine()) != null) {
                        jsonText.append(line);
                    }
                    ScoreMap scores = Utils.fromJson(jsonText.toString(), ScoreMap.class);
                    Logger.info("SENTIMENT LOADED", lang, scores.size());
                    loaded.put(lang, scores);
                } finally {
                    if (stream != null) stream.close();
                }
            }
            scoresByLanguage = loaded;
        } catch (Exception ex) {
            Logger.error("ERROR", ex);
            // A load failure is logged and rethrown, and the field stays null so a later call
            // tries again.
            throw new RuntimeException(ex);
        }
    }

    public static int score(String text) {
        if (SentimentAnalyzer.scoresByLanguage == null) {
            loadScores();
        }
        // Loading happens before this check, so even blank text triggers it; null or blank text
        // scores 0.
        if (text == null || text.trim().length() == 0) {
            Logger.info("Sentiment no text");
            return 0;
        } else {
            int sentiment = 0;
            String lang = LanguageDetector.detect(text);
            Logger.info("Sentiment lang", text, lang);
            Map<String, Integer> scores = SentimentAnalyzer.scoresByLanguage.get(lang);
            Logger.info("Sentiment text", text, scores.size());
            List<Token> tokens = new Segmenter().segment(text);
            for (Token t : tokens) {
                Logger.info("Sentiment token", t.text, lang);
                if (t.text != null) {
                    String word = t.text.trim().toLowerCase();
                    // Words missing from the list add nothing: if the list maps 'good' to 3 and
                    // 'bad' to -3, then 'good not bad' sums to 0.
                    Integer score = scores.get(word);
                    Logger.info("Sentiment score", word, score);
                    if (score != null) {
                        sentiment += score;
                    }
                }
            }
            return sentiment;
        }
    }

    /**
     * A named HashMap subclass gives the JSON parser a concrete target type for the
     * string-to-integer maps.
     */
    static class ScoreMap extends HashMap<String, Integer> {
        private ScoreMap() {}
    }
}
