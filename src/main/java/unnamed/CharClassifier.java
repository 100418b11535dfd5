package unnamed;

import com.huaban.analysis.jieba.CharacterUtil;

import java.util.regex.Pattern;

/**
 * Character classes for the Chinese segmenters, handed on to jieba-analysis.
 */
public class CharClassifier {

    /** Runs of Latin letters and digits, and decimal numbers. */
    public static final Pattern SPLIT_PATTERN = CharacterUtil.reSkip;

    /**
     * LanguageDetector relies on this: a single Han character makes a whole text Chinese.
     */
    public static boolean isHan(char ch) {
        return CharacterUtil.isChineseLetter(ch);
    }

    /** Full-width forms to half-width, upper case to lower case. */
    public static char normalize(char ch) {
        // Upper case and full-width input map onto the forms the dictionary is keyed on.
        return CharacterUtil.regularize(ch);
    }

    /** Han characters, Latin letters, digits and the connectors that stay inside a word. */
    public static boolean isWordChar(char ch) {
        return CharacterUtil.ccFind(ch);
    }
}
