/*
 * Splits text into words with a four-state hidden Markov model decoded by Viterbi: B marks the
 * first character of a multi-character word, M an inner one, E the last, and S a one-character
 * word. The static tables are filled once by the singleton's loadModel, with start and transition
 * scores written in code and emission scores read from the prob_emit.txt resource. cut sends runs
 * of Han characters to viterbi and other runs to a regex split, and both append tokens to the
 * caller's list in input order.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

public class HmmSegmenter {

    /**
     * A back-pointer link in a Viterbi path: paths ending in different states share their common
     * prefix nodes, and following prev from the winning end yields the state sequence in reverse.
     */
    public class Node {
        public Character ch;
        public Node prev;

        public Node(Character ch, Node prev) {
            this.ch = ch;
            this.prev = prev;
        }
    }

    private static HmmSegmenter instance;
    private static Map<Character, Map<Character, Double>> emitProbs;
    private static char[] states = new char[]{'B', 'M', 'E', 'S'};
    /**
     * For each state, lists the states allowed directly before it: a word can start only after E
     * or S, and can end only after B or M.
     */
    private static Map<Character, char[]> prevStates;
    private static Map<Character, Map<Character, Double>> transProbs;
    private static Map<Character, Double> startProbs;
    /**
     * The log score given to impossible or unseen cases, low enough that any path using it loses
     * to one that does not.
     */
    private static Double minProb = -3.14e100;

    private HmmSegmenter() {
    }

    public static synchronized HmmSegmenter getInstance() {
        if (null != instance)
            return instance;
        instance = new HmmSegmenter();
        instance.loadModel();
        return instance;
    }

    private void loadModel() {
        prevStates = new HashMap<Character, char[]>();
        prevStates.put('B', new char[]{'E', 'S'});
        prevStates.put('M', new char[]{'M', 'B'});
        prevStates.put('S', new char[]{'S', 'E'});
        prevStates.put('E', new char[]{'B', 'M'});

        startProbs = new HashMap<Character, Double>();
        startProbs.put('B', -0.26268660809250016);
        startProbs.put('E', minProb);
        startProbs.put('M', minProb);
        startProbs.put('S', -1.4652633398537678);

        // Scores are summed along a path, so they act as log probabilities. Every predecessor pair
        // listed in prevStates has an entry here.
        transProbs = new HashMap<Character, Map<Character, Double>>();
        Map<Character, Double> m = new HashMap<Character, Double>();
        m.put('E', -0.510825623765990);
        m.put('M', -0.916290731874155);
        transProbs.put('B', m);

        m = new HashMap<Character, Double>();
        m.put('B', -0.5897149736854513);
        m.put('S', -0.8085250474669937);
        transProbs.put('E', m);

        m = new HashMap<Character, Double>();
        m.put('E', -0.33344856811948514);
        m.put('M', -1.2603623820268226);
        transProbs.put('M', m);

        m = new HashMap<Character, Double>();
        m.put('B', -0.7211965654669841);
        m.put('S', -0.6658631448798212);
        transProbs.put('S', m);

        InputStream is = null;
        try {
            long evaluate = System.currentTimeMillis();
            String filename = "prob_emit.txt";
            is = this.getClass().getClassLoader().getResourceAsStream(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));

            HashMap<Character, Double> values = null;
            emitProbs = new HashMap<Character, Map<Character, Double>>();
            // A line without a tab starts a section for the state named by its first character,
            // and each following "char\tscore" line adds an emission score to that section.
            // viterbi needs a section for each of B, M, E and S.
            while (br.ready()) {
                String line = br.readLine();
                String[] tokens = line.split("\t");

                if (tokens.length == 1) {
                    values = new HashMap<Character, Double>();
                    emitProbs.put(tokens[0].charAt(0), values);
                } else {
                    values.put(tokens[0].charAt(0), Double.valueOf(tokens[1]));
                }
            }
            long evaluate_time = System.currentTimeMillis();
            // values is the last section read, so the logged size counts only that section's
            // entries.
            Logger.info("LOAD EMIT", filename, values.size(), "(" + (evaluate_time - evaluate) + "");

        } catch (IOException e) {
            Logger.error("LOAD ERROR", e);
        } finally {
            try {
                is.close();
            } catch (Exception ex) {

            }
        }
    }

    public void cut(String sentence, List<String> tokens) {
        StringBuilder chinese = new StringBuilder();
        StringBuilder other = new StringBuilder();
        int N = sentence.length();
        for (int j = 0; j < N; ++j) {
            char ch = sentence.charAt(j);

            // Each switch between Han and non-Han characters flushes the other buffer, so at most
            // one buffer holds characters at a time.
            if (CharClassifier.isHan(ch))
            {
                if (other.length() > 0) {
                    cutByRegex(other.toString(), tokens);
                    other = new StringBuilder();
                }
                chinese.append(ch);
            }
            else {
                if (chinese.length() > 0) {
                    viterbi(chinese.toString(), tokens);
                    chinese = new StringBuilder();
                }
                other.append(ch);
            }
        }
        if (chinese.length()>0)
            viterbi(chinese.toString(),tokens);
        else cutByRegex(other.toString(),tokens);
    }

    public void viterbi(String sentence, List<String> tokens) {


        // V.get(t) maps each state to the best log score of a path ending in that state at
        // character t. sentence must not be empty, since character 0 seeds the table.
        Vector<Map<Character, Double>> V = new Vector<Map<Character, Double>>();
        Map<Character, Node> path = new HashMap<Character, Node>();

        V.add(new HashMap<Character, Double>());
        for (char y : states) {
            Double p = emitProbs.get(y).get(sentence.charAt(0));
            if (null == p)
                p = minProb;
            V.get(0).put(y, startProbs.get(y) + p);
            path.put(y, new Node(y, null));
        }

        // run Viterbi when t > 0
        for (int t = 1; t < sentence.length(); ++t) {
            V.add(new HashMap<Character, Double>());
            Map<Character, Node> newPath = new HashMap<Character, Node>();

            for (char y : states) {
                Double em_p = emitProbs.get(y).get(sentence.charAt(t));
                if (null == em_p) {
                    em_p = minProb;
                }
                Scored<Character> prob_state = null;
                for (char y0 : prevStates.get(y)) {
                    Double trans_p = transProbs.get(y0).get(y);
                    if (null == trans_p) {
                        trans_p = minProb;
                    }
                    // The score through y0 is its transition plus the emission plus the best score
                    // ending in y0 one step back. Because the comparison is <=, a later
                    // predecessor wins a tie.
                    double prob = trans_p + (em_p + V.get(t - 1).get(y0));

                    if (null == prob_state) {
                        prob_state = new Scored<Character>(y0, prob);
                    } else {
                        if (prob_state.score <= prob) {
                            prob_state.score = prob;
                            prob_state.index = y0;
                        }
                    }
                }
                V.get(t).put(y, prob_state.score);
                newPath.put(y, new Node(y, path.get(prob_state.index)));
            }
            path = newPath;
        }
        // A word must end at the last character, so only paths ending in E or S compete, and on a
        // tie the E path wins.
        double probES = V.get(sentence.length() - 1).get('E');
        double probSS = V.get(sentence.length() - 1).get('S');
        Vector<Character> posList = new Vector<Character>(sentence.length());
        Node win;
        if (probES < probSS) {
            win = path.get('S');
        } else {
            win = path.get('E');
        }
        while (win != null) {
            posList.add(win.ch);
            win = win.prev;
        }
        Collections.reverse(posList);
        int begin = 0, next = 0;
        // Tags become tokens: B records where a word starts, E emits from there through i, S emits
        // one character, and M adds nothing. For "abc" tagged B, E, S this gives "ab" and then
        // "c".
        for (int i = 0; i < sentence.length(); ++i) {
            char pos = posList.get(i);
            if (pos == 'B') {
                begin = i;
            } else if (pos == 'E') {
                tokens.add(sentence.substring(begin, i + 1));
                next = i + 1;
            } else if (pos == 'S') {
                tokens.add(sentence.substring(i, i + 1));
                next = i + 1;
            }
        }
        // Any characters after the last E or S become one final token.
        if (next < sentence.length())
            tokens.add(sentence.substring(next));

    }

    /**
     * Each pattern match becomes its own token, and text between or around matches becomes a token
     * too. A match at 2..4 in a 6-character string gives the pieces 0..2, 2..4 and 4..6.
     */
    private void cutByRegex(String token,List<String> tokens){
        Matcher mat = CharClassifier.SPLIT_PATTERN.matcher(token);
        int left = 0;
        while (mat.find()) {
            if (mat.start() > left) {
                tokens.add(token.substring(left, mat.start()));
            }
            tokens.add(mat.group());
            left = mat.end();
        }
        if (left < token.length()) {
            tokens.add(token.substring(left));
        }
    }

}
