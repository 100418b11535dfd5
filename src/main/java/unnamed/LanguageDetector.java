package unnamed;

/**
 * Tells the languages that the project has data for apart: "zh" for text that holds a Han
 * character, else "en".
 */
public class LanguageDetector {

    /**
     * Empty text holds no Han character and so reads as "en"; a null text throws.
     */
    public static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (CharClassifier.isHan(text.charAt(i))) {
                return "zh";
            }
        }
        return "en";
    }

    /**
     * The given language when there is one, else the detected one.
     */
    public static String detect(String text, String lang) {
        return Utils.isBlank(lang) ? detect(text) : lang;
    }
}
