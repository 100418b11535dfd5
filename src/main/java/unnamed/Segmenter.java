/*
 * Turns text into Tokens that carry a word, its dictionary tag and start and end offsets.
 * tokenizeWithMode normalizes each character, collects runs of word characters and passes each run
 * to cut, and every other character becomes a one-character token. cut builds a graph of
 * dictionary words from the trie and picks the best-scoring route with calcMaxRoute. Stretches of
 * single characters go to the HMM segmenter unless the whole stretch is a known word.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dictionary-based word segmenter; runs of characters that the dictionary does not cover
 * are split by the HMM segmenter.
 */
public class Segmenter {

    /**
     * INDEX also emits the known two- and three-character sub-words of each token, while SEARCH
     * emits only cut's tokens; segment always uses INDEX.
     */
    enum Mode {INDEX, SEARCH}

    public Segmenter() {
    }

    public List<Token> segment(String text) {
        return tokenizeWithMode(text, Mode.INDEX);
    }

    private List<Token> tokenizeWithMode(String text, Mode mode) {
        List<Token> result = new ArrayList<Token>();
        StringBuilder sb = new StringBuilder();
        int offset = 0;
        // offset is where the next token starts in text. normalize maps one char to one char, so
        // positions inside a run match positions in text.
        for (int i = 0; i < text.length(); ++i) {
            char ch = CharClassifier.normalize(text.charAt(i));
            if (CharClassifier.isWordChar(ch)) {
                sb.append(ch);
            } else {
                if (sb.length() > 0) {
                    // process
                    if (mode == Mode.SEARCH) {
                        for (String word : cut(sb.toString())) {
                            String tag = dictionary.getTag(word);
                            // Arguments are evaluated left to right, so start is the old offset
                            // and end is offset after the word length is added.
                            result.add(new Token(word, tag, offset, offset += word.length()));
                        }
                    } else {
                        for (String token : cut(sb.toString())) {
                            // Sub-words are looked for only in tokens longer than two (pairs) or
                            // three (triples) characters, so a token never repeats itself. For a
                            // token abcd, the pairs ab, bc, cd and the triples abc, bcd are
                            // checked, and the known ones are added at offset + j before the whole
                            // token.
                            if (token.length() > 2) {
                                String gram2;
                                int j = 0;
                                for (; j < token.length() - 1; ++j) {
                                    gram2 = token.substring(j, j + 2);
                                    if (dictionary.isKnownWord(gram2)) {
                                        String tag = dictionary.getTag(gram2);
                                        result.add(new Token(gram2, tag, offset + j, offset + j + 2));
                                    }
                                }
                            }
                            if (token.length() > 3) {
                                String gram3;
                                int j = 0;
                                for (; j < token.length() - 2; ++j) {
                                    gram3 = token.substring(j, j + 3);
                                    if (dictionary.isKnownWord(gram3)) {
                                        String tag = dictionary.getTag(gram3);
                                        result.add(new Token(gram3, tag, offset + j, offset + j + 3));
                                    }
                                }
                            }
                            String tag = dictionary.getTag(token);
                            result.add(new Token(token, tag, offset, offset += token.length()));
                        }
                    }
                    sb = new StringBuilder();
                    // Re-aligns offset with the position of the current non-word character, which
                    // is emitted next.
                    offset = i;
                }
                // The non-word token takes the original character from text, not the normalized
                // one, and offset++ gives it the range i..i+1.
                String word = text.substring(i, i + 1);
                String tag = dictionary.getTag(word);
                if (dictionary.isKnownWord(word)) {
                    result.add(new Token(word, tag, offset++, offset));
                } else {
                    result.add(new Token(word, tag, offset++, offset));
                }
            }
        }
        // A run that reaches the end of text is handled the same way as inside the loop.
        if (sb.length() > 0) {
            // process
            if (mode == Mode.SEARCH) {
                for (String token : cut(sb.toString())) {
                    String tag = dictionary.getTag(token);
                    result.add(new Token(token, tag, offset, offset += token.length()));
                }
            } else {
                for (String token : cut(sb.toString())) {
                    if (token.length() > 2) {
                        for (int i = 0; i < token.length() - 1; ++i) {
                            String gram2 = token.substring(i, i + 2);
                            if (dictionary.isKnownWord(gram2)) {
                                String tag = dictionary.getTag(gram2);
                                result.add(new Token(gram2, tag, offset + i, offset + i + 2));
                            }
                        }
                    }
                    if (token.length() > 3) {
                        for (int i = 0; i < token.length() - 2; ++i) {
                            String gram3 = token.substring(i, i + 3);
                            if (dictionary.isKnownWord(gram3)) {
                                String tag = dictionary.getTag(gram3);
                                result.add(new Token(gram3, tag, offset + i, offset + i + 3));
                            }
                        }
                    }
                    String tag = dictionary.getTag(token);
                    result.add(new Token(token, tag, offset, offset += token.length()));
                }
            }
        }

        return result;
    }

    /**
     * cut the string to list
     */
    public List<String> cut(String input) {
        List<String> result = new ArrayList<String>();
        int length = input.length();
        // route maps each start position to the inclusive end of its best word, so y below is the
        // exclusive end.
        Map<Integer, List<Integer>> dag = buildDag(input);
        Map<Integer, Scored<Integer>> route = calcMaxRoute(input, dag);
        int x = 0;
        int y = 0;
        StringBuilder buf = new StringBuilder();
        while (x < length) {
            y = 1 + route.get(x).index;
            String word = input.substring(x, y);
            // Single-character words are collected in buf, and a multi-character word flushes them
            // first. With route pieces a, b, cd, buf holds "ab", which is added whole if known and
            // re-cut by the HMM otherwise, and then "cd" is added.
            if (y - x == 1) {
                buf.append(word);
            } else {
                if (buf.length() > 0) {
                    String bufstring = buf.toString();
                    buf = new StringBuilder();
                    if (bufstring.length() == 1) {
                        result.add(bufstring);
                    } else {
                        if (dictionary.isKnownWord(bufstring)) {
                            result.add(bufstring);
                        } else {
                            hmm.cut(bufstring, result);
                        }
                    }
                }
                result.add(word);
            }
            x = y;
        }
        // Single characters left at the end are flushed by the same rule.
        String bufString = buf.toString();
        if (bufString.length() > 0) {
            if (bufString.length() == 1) {
                result.add(bufString);
            } else {
                if (dictionary.isKnownWord(bufString)) {
                    result.add(bufString);
                } else {
                    hmm.cut(bufString, result);
                }
            }
        }
        return result;
    }

    /**
     * TODO how to refine Integer to int
     */
    private Map<Integer, List<Integer>> buildDag(String text) {
        Map<Integer, List<Integer>> dag = new HashMap<Integer, List<Integer>>();

        Trie trie = dictionary.getTrie();
        char[] chars = text.toCharArray();
        int n = chars.length;
        // For each start k, j grows while the trie reports chars k..j as a prefix or a word, and
        // each word end j is recorded. Once neither holds, or j passes the end of the text, the
        // scan moves on to the next start.
        for (int k = 0, j = 0; k < n; ) {
            Trie.Match matches = trie.search(chars, k, j - k + 1);
            if (matches.isPrefix() || matches.isWord()) {
                if (matches.isWord()) {
                    if (!dag.containsKey(k)) {
                        List<Integer> value = new ArrayList<Integer>();
                        dag.put(k, value);
                        value.add(j);
                    } else {
                        dag.get(k).add(j);
                    }
                }
                j++;
                if (j >= n) {
                    k++;
                    j = k;
                }
            } else {
                k++;
                j = k;
            }
        }
        // A position that starts no dictionary word gets itself as its only end, so every position
        // has at least a one-character candidate.
        for (int k = 0; k < n; ++k) {
            if (!dag.containsKey(k)) {
                List<Integer> value = new ArrayList<Integer>();
                value.add(k);
                dag.put(k, value);
            }
        }

        return dag;
    }

    /**
     * 尋找最大log prob的路徑
     */
    private Map<Integer, Scored<Integer>> calcMaxRoute(String input, Map<Integer, List<Integer>> dag) {
        int N = input.length();
        HashMap<Integer, Scored<Integer>> route = new HashMap<Integer, Scored<Integer>>();
        // The empty suffix after the last character scores 0, so the last position's candidates
        // have a base to add to.
        route.put(N, new Scored<Integer>(0, 0.0));

        // Filled from right to left so route.get(x + 1) is already known, and each candidate
        // scores its word plus the best score of the rest. Strict < keeps the first candidate on a
        // tie, and recorded ends are listed shortest first.
        for (int i = N - 1; i > -1; i--) {
            Scored<Integer> scored = null;
            List<Integer> candidates = dag.get(i);
            for (Integer x : candidates) {
                String word = input.substring(i, x + 1);
                double score = dictionary.getScore(word) + route.get(x + 1).score;
                if (null == scored) {
                    scored = new Scored<Integer>(x, score);
                } else {
                    if (scored.score < score) {
                        scored.score = score;
                        scored.index = x;
                    }
                }
            }
            route.put(i, scored);
        }
        return route;
    }

    /**
     * Both singletons are created when Segmenter is first initialized, so the HMM emission table
     * is loaded at that point.
     */
    private static WordDictionary dictionary = WordDictionary.getInstance();
    private static HmmSegmenter hmm = HmmSegmenter.getInstance();

}
