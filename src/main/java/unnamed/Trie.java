package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The dictionary's words by their characters, for building the segmenter's word graph.
 */
public class Trie {

    /**
     * Created only when a first child is added, so a leaf has null here, and search reports it as
     * no prefix.
     */
    private Map<Character, Trie> children;
    private boolean word;

    /**
     * Adding the empty string marks this node itself as a word.
     */
    public void add(String text) {
        Trie node = this;
        for (int i = 0; i < text.length(); i++) {
            if (node.children == null) {
                node.children = new HashMap<>(4);
            }
            node = node.children.computeIfAbsent(text.charAt(i), c -> new Trie());
        }
        node.word = true;
    }

    /**
     * Looks up the length chars from start.
     */
    public Match search(char[] chars, int start, int length) {
        Trie node = this;
        // A char with no child, or running off a leaf, ends the walk and gives neither prefix nor
        // word. Indices start to start+length-1 must lie inside chars.
        for (int i = start; i < start + length && node != null; i++) {
            node = node.children != null ? node.children.get(chars[i]) : null;
        }
        return node == null ? new Match(false, false) : new Match(node.children != null, node.word);
    }

    public static class Match {
        private final boolean prefix;
        private final boolean word;

        Match(boolean prefix, boolean word) {
            this.prefix = prefix;
            this.word = word;
        }

        /** The chars begin a longer word. */
        public boolean isPrefix() {
            return prefix;
        }

        /** The chars are a word. */
        public boolean isWord() {
            return word;
        }
    }
}
