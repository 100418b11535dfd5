package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;

/**
 * Part-of-speech tagging in universal tags: English through Apache OpenNLP's models, Chinese
 * through the segmenter's words and their dictionary tags.
 */
public class Tagger {

    private static final String TOKEN_MODEL = "opennlp-en-ud-ewt-tokens-1.3-2.5.4.bin";
    private static final String POS_MODEL = "opennlp-en-ud-ewt-pos-1.3-2.5.4.bin";

    private TokenizerME tokenizer;
    private POSTaggerME posTagger;

    /**
     * Only English needs models; Chinese tags come from the dictionary, which loads on first use.
     * Calling tag for "en" before this fails on the null tokenizer.
     */
    public void load(String lang) throws IOException {
        if (lang.equals("en")) {
            try (InputStream tokens = open(TOKEN_MODEL); InputStream pos = open(POS_MODEL)) {
                tokenizer = new TokenizerME(new TokenizerModel(tokens));
                posTagger = new POSTaggerME(new POSModel(pos));
            }
        }
    }

    public List<Tag> tag(String lang, String sentence) {
        List<Tag> tags = new ArrayList<>();
        if (lang.equals("en")) {
            String[] words = tokenizer.tokenize(sentence);
            // The tags line up with the words by index.
            String[] pos = posTagger.tag(words);
            for (int i = 0; i < words.length; i++) {
                tags.add(new Tag(words[i], pos[i]));
            }
        } else {
            WordDictionary dictionary = WordDictionary.getInstance();
            // Any language but "en" goes through the Chinese segmenter.
            for (String word : new Segmenter().cut(sentence)) {
                tags.add(new Tag(word, universalTag(dictionary.getTag(word))));
            }
        }
        return tags;
    }

    /**
     * Maps the dictionary's tags onto the universal tags that PhraseExtractor reads.
     */
    private static String universalTag(String tag) {
        // The order matters: nr, ns, nt and nz are checked before the general "n" prefix, and ul,
        // uz and ug before the general "u". Untagged or unknown words become "X", and a tag with
        // no rule passes through unchanged, so "v" stays "v".
        if (tag == null) return "X";
        if (tag.matches("nr|ns|nt|nz")) return "PROPN";
        if (tag.startsWith("n")) return "NOUN";
        if (tag.startsWith("a")) return "ADJ";
        if (tag.matches("ul|uz|ug")) return "AUX";
        if (tag.startsWith("u")) return "PART";
        return tag;
    }

    private static InputStream open(String name) {
        return Tagger.class.getClassLoader().getResourceAsStream(name);
    }
}
