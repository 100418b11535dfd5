/*
 * Extracts ranked key phrases from text. It splits the text into sentences at punctuation, tags
 * each sentence's parts of speech with a Tagger cached per language, and collects runs of noun and
 * adjective tags into a PhraseIndex keyed by phrase text. Runs with two to four such tags are
 * counted. scorePhrases weighs each phrase by term frequency, inverse document frequency and a
 * length weight, and topPhrases normalizes against the top score and returns the best. Stop-word
 * lists are loaded from classpath files on first use of a language and cached, and the tokenize
 * helpers split text into lowercase words.
 */
package unnamed;

import com.zenviza.android.model.Phrase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PhraseExtractor {
    /**
     * A regex character class of ASCII sentence and clause marks plus their full-width CJK forms.
     */
    private static String PUNCTUATION = "[.?!,;\u3002\uff1f\uff01\uff0c\uff1b]";
    private static Pattern punctuationPattern = Pattern.compile(PUNCTUATION);

    /**
     * Filled on the first use of each language and kept for the life of the process.
     */
    private static Map<String, Tagger> taggers = new ConcurrentHashMap<>();
    private static Map<String, Set<String>> stopWordCache = new ConcurrentHashMap<>();

    /**
     * English text is split on whitespace, and every other detected language goes through
     * Segmenter. The English result is a fixed-size list backed by the array, so callers can set
     * elements but cannot add or remove them.
     */
    public static List<String> tokenize(String text, boolean toLowercase) {
        List<String> words = null;
        if (toLowercase) {
            text = text.toLowerCase();
        }
        String lang = LanguageDetector.detect(text);
        if (lang.equals("en")) {
            words = Arrays.asList(text.split("\\s+"));
        } else {
            Segmenter segmenter = new Segmenter();
            List<Token> tokens = segmenter.segment(text);
            words = new ArrayList<>(tokens.size());
            for (Token t : tokens) {
                words.add(toLowercase ? t.text.toLowerCase() : t.text);
            }
        }
        return words;
    }

    /**
     * Null or blank text yields the shared immutable empty list. Otherwise each sentence is
     * tokenized with lowercasing and all the tokens go into one mutable list.
     */
    public static List<String> tokenizeSentences(String text) {
        if (text == null || text.trim().length() == 0) {
            return Collections.EMPTY_LIST;
        } else {
            List<String> tokens = new ArrayList<>();
            for (String sentence : text.split(PUNCTUATION)) {
                tokens.addAll(tokenize(sentence,true));
            }
            Logger.info("TOKENS", tokens.size());
            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                tokens.set(i, token.toLowerCase());
            }
            return tokens;
        }
    }

    /**
     * Matching is exact, so words must already be in the case used by the stop-word file; the
     * input list is left unchanged.
     */
    public static List<String> removeStopWords(List<String> words, String lang) {
        Set<String> stopWords = stopWords(lang);
        return words.stream().filter(w -> !stopWords.contains(w)).collect(Collectors.toList());
    }

    public static List<Phrase> extractPhrases(String _lang, String text, int limit) {
        try {
            // An exception from any step reaches the caller wrapped in a RuntimeException.
            String lang = LanguageDetector.detect(text, _lang);
            PhraseIndex index = collectPhrases(lang, text);
            List<Phrase> phrases = topPhrases(index, limit);
            Logger.info("PHRASES FOUND", phrases);
            return phrases;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static PhraseIndex collectPhrases(String lang, String text) {
        try {
            // The hash of the whole text is the only document id, so each index holds a single
            // document.
            String docId = md5(text);
            List<Tag> phraseTags = new ArrayList<>();
            PhraseIndex index = new PhraseIndex();
            Logger.info("### TEXT", text, "(" + lang + ")");
            String pattern = punctuationPattern(lang);
            for (String sentence : text.split(pattern)) {
                Logger.info("### SENT", sentence, "(" + lang + ")");
                sentence = sentence.trim();
                if (sentence.length() == 0) continue;
                Tagger tagger = getTagger(lang);
                List<Tag> tags = tagger.tag(lang, sentence);
                Logger.info("TAGS", tags, tags.size());
                int phraseStart = 0;
                for (int j = 0; j < tags.size(); j++) {
                    Tag tag = tags.get(j);
                    Logger.info("TAG", tag);
                    // A tag ends the current run when its word has the wrong length or when it
                    // fails matchesGrammar.
                    if (!isValidTag(tag.word, lang) || !matchesGrammar(phraseTags, tag, lang)) {
                        Logger.info("MISS GRAMMAR", phraseStart, j, phraseTags);
                        // check for valid phrase
                        if (hasNounCount(phraseTags, lang)) {
                            reducePhrase(text, phraseTags, tag, index, docId, lang);
                        }

                        phraseTags = new ArrayList<>();
                        // reset search
                        if (phraseStart > 0) {
                            j = phraseStart;
                        }
                        phraseStart = 0;
                        Logger.info("START", phraseStart);
                    } else {
                        if (phraseTags.size() == 0) {
                            phraseStart = j;
                        }
                        phraseTags.add(tag);
                    }
                }
                // For an empty tag list hasNounCount is false, so tags.get(-1) is never reached.
                if (hasNounCount(phraseTags, lang)) {
                    reducePhrase(text, phraseTags, tags.get(tags.size()-1), index, docId, lang);
                }
                // A phrase ends with its sentence.
                phraseTags = new ArrayList<>();
                Logger.info("Matched " + index.phrases.size());
            }
            return index;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static boolean isValidTag(String word, String lang) {
        // Chinese words pass at any length; other words need 3 to 30 characters, so 'of' is
        // rejected.
        return lang.equals("zh") || word.length() > 2 && word.length() <= 30;
    }

    /**
     * Counts the tags whose part of speech is in the set, and a run qualifies with 2 to 4 of them.
     * Languages other than English also count PART.
     */
    private static boolean hasNounCount(List<Tag> tags, String lang) {
        Set<String> nouns = (lang.equals("en") ? NOUN_TAGS : NOUN_TAGS_WITH_PART);
        int total = 0;
        for (Tag t : tags) {
            if (nouns.contains(t.pos)) {
                total++;
            }
        }
        return total >= 2 && total <= 4;
    }

    /**
     * Holds both Universal and Penn Treebank tag names for adjectives and nouns, so a run may mix
     * adjectives with nouns.
     */
    private static final Set<String> NOUN_TAGS = new HashSet<>();
    private static final Set<String> NOUN_TAGS_WITH_PART;
    static {
        NOUN_TAGS.add("ADJ");
        NOUN_TAGS.add("NOUN");
        NOUN_TAGS.add("JJ");
        NOUN_TAGS.add("JJR");
        NOUN_TAGS.add("JJS");
        NOUN_TAGS.add("NN");
        NOUN_TAGS.add("NNP");
        NOUN_TAGS.add("NNPS");
        NOUN_TAGS.add("NNS");
        NOUN_TAGS.add("PROPN");

        NOUN_TAGS_WITH_PART = new HashSet<>(NOUN_TAGS);
        NOUN_TAGS_WITH_PART.add("PART");
    }

    /**
     * For English the new word must also not be a stop word. Then every tag in the run, plus the
     * new one, must be in the noun set once upper-cased, and one miss ends the run.
     */
    private static boolean matchesGrammar(List<Tag> origTags, Tag addTag, String lang) {
        boolean hasStopWords = lang.equals("en");
        Set<String> stopWords = hasStopWords ? stopWords(lang) : Collections.emptySet();
        if (stopWords.contains(addTag.word)) {
            return false;
        }

        List<String> partsOfSpeech = new ArrayList<>(2);
        for(Tag t : origTags) {
            partsOfSpeech.add(t.pos);
        }
        partsOfSpeech.add(addTag.pos);
        Set<String> nounTags = hasStopWords ? NOUN_TAGS : NOUN_TAGS_WITH_PART;
        for (String tag : partsOfSpeech) {
            if (!nounTags.contains(tag.toUpperCase())) {
                return false;
            }
        }
        Logger.info("### MATCH GRAMMAR", partsOfSpeech, origTags, addTag);
        return true;
    }

    private static void reducePhrase(String text, List<Tag> tags, Tag last,
                                     PhraseIndex index, String docId, String lang) {
        Logger.info("### REDUCE GRAMMAR", tags);
        List<String> words = new ArrayList<>(tags.size());
        List<String> partsOfSpeech = new ArrayList<>(tags.size());
        for (Tag t : tags) {
            words.add(t.word);
            partsOfSpeech.add(t.pos);
        }
        // Chinese phrases are joined without spaces; other languages use single spaces.
        String value = Utils.join(words, lang.equals("zh") ? "" : " ");
        Phrase phrase = index.phrases.get(value);
        if (phrase == null) {
            // The first sighting creates the entry, with words set to the tag count and pattern to
            // the space-joined parts of speech.
            phrase = new Phrase(value, "", 0, 1.0);
            phrase.words = tags.size();
            phrase.pattern = Utils.join(partsOfSpeech, " ");
            index.phrases.put(value, phrase);
        }
        phrase.occurs = phrase.occurs + 1;
        // tf is occurrences per character of the whole text: 2 occurrences in 200 characters give
        // 0.01.
        phrase.tf = text.length() > 0 ? (double)phrase.occurs / (double)text.length() : 0.0;
        phrase.docs.put(docId,true);
        index.docs.put(docId, true);
    }

    /**
     * maxPhrases must not be negative, since subList would throw; the returned list is a view of
     * the sorted list.
     */
    private static List<Phrase> topPhrases(PhraseIndex index, int maxPhrases) {
        PhraseTable phraseTable = scorePhrases(index);
        List<Phrase> orderedPhrases = new ArrayList<>();
        for (String key : phraseTable.phrases.keySet()) {
            orderedPhrases.add(phraseTable.phrases.get(key));
        }
        double maxScore = 0.0;
        for (String key : phraseTable.phrases.keySet()) {
            maxScore = Math.max(phraseTable.phrases.get(key).score, maxScore);
        }
        for (String key : phraseTable.phrases.keySet()) {
            Phrase phrase = phraseTable.phrases.get(key);
            // scorePhrases has already scaled the scores so the top one is 1.0, so this division
            // leaves them unchanged whenever that top score is above 0.
            phrase.score = maxScore > 0 ? phrase.score / maxScore : 0.0;
        }
        Collections.sort(orderedPhrases, (phrase1, phrase2) -> {
            return -1 * Double.compare(phrase1.score, phrase2.score);
        });
        return orderedPhrases.subList(0, Math.min(phraseTable.phrases.size(), maxPhrases));
    }

    private static PhraseTable scorePhrases(PhraseIndex index) {
        PhraseTable phraseTable = new PhraseTable();
        int numDocs = index.docs.size();
        double maxScore = 0.0;
        for (String key : index.phrases.keySet()) {
            Phrase phrase = index.phrases.get(key);
            // Chinese words are joined without spaces: their tag count stands.
            phrase.words = Math.max(phrase.words, phrase.value.split("\\s+").length);
            phrase.ndocs = phrase.docs.size();
            // With one document per index, numDocs and ndocs are both 1, so idf is log(1) + 0.001
            // = 0.001 for every phrase.
            phrase.idf = Math.log(numDocs / phrase.ndocs) + 0.001;
            // The length weight peaks at three words: 3 gives 2.0, 2 or 4 give 1.5, and 5 gives
            // about 1.33.
            double wpm = 1.0 + 1.0 / (1.0 + Math.abs(3 - phrase.words));
            // Example: tf 0.01, idf 0.001 and three words give 0.01 × 0.001 × 2.0 = 0.00002.
            phrase.score = phrase.tf * phrase.idf * wpm;
            maxScore = Math.max(phrase.score, maxScore);
            if (phrase.occurs > 1 && phrase.ndocs > 1) {
                phraseTable.phrases.put(phrase.value, phrase);
            }
        }

        // Scales every score by the highest, so the top phrase gets 1.0; if every score is 0 they
        // stay at 0.
        for (String key : index.phrases.keySet()) {
            Phrase phrase = index.phrases.get(key);
            phrase.score = maxScore > 0 ? phrase.score / maxScore : 0.0;
        }
        // Every score is at least 0, so this pass puts every indexed phrase into the table.
        for (String key : index.phrases.keySet()) {
            Phrase phrase = index.phrases.get(key);
            if (phrase.score >= 0.0) {
                phraseTable.phrases.put(phrase.value, phrase);
            } else {
                phraseTable.phrases.remove(phrase.value);
            }
        }
        return phraseTable;
    }

    private static String punctuationPattern(String lang) {
        // The same pattern serves every language; lang is not consulted.
        return punctuationPattern.pattern();
    }

    /**
     * Reads lang-stop-words.txt from the classpath as UTF-8, keeps its trimmed non-empty lines and
     * caches the set. A read failure is rethrown, while errors on close are ignored.
     */
    private static Set<String> stopWords(String lang) {
        Set<String> stopwords = stopWordCache.get(lang);
        if (stopwords == null) {
            long start = System.currentTimeMillis();
            InputStream stream = null;
            try {
                String filename = lang + "-stop-words.txt";
                Logger.info("FILE", filename);
                stream = PhraseExtractor.class.getClassLoader().getResourceAsStream(filename);
                BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;

                stopwords = new HashSet<>();
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        stopwords.add(line);
                    }
                }
                Logger.info("STOP WORDS", stopwords.size());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            } finally {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }

            stopWordCache.put(lang, stopwords);
            long end = System.currentTimeMillis();
            Logger.info("STOP WORDS", lang, (end - start) + "ms");
        }
        return stopwords;
    }

    /**
     * The tagger is cached only after load succeeds, so a failed load is tried again on the next
     * call.
     */
    private static Tagger getTagger(String lang) throws Exception {
        Tagger tagger = taggers.get(lang);
        if (tagger == null) {
            tagger = new Tagger();
            tagger.load(lang);
            taggers.put(lang, tagger);
        }
        return tagger;
    }

    private static String md5(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so for non-ASCII text the id depends on that
        // charset.
        md.update(text.getBytes());
        return toHex(md.digest());
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF turns byte
     * -1 into 255, written FF, so a 16-byte digest gives 32 characters.
     */
    private static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Scored phrases keyed by phrase text; toString renders the table as JSON.
     */
    static class PhraseTable {
        public HashMap<String, Phrase> phrases = new HashMap<>();

        private PhraseTable() {}

        @Override
        public String toString() {
            return Utils.toJson(this);
        }
    }

    /**
     * Phrases keyed by their text, plus the ids of the documents seen, kept as map keys.
     */
    static class PhraseIndex {
        public Map<String, Phrase> phrases = new HashMap<>();
        public Map<String, Boolean> docs = new HashMap<>();

        private PhraseIndex() {}

        @Override
        public String toString() {
            return Utils.toJson(this);
        }
    }
}
