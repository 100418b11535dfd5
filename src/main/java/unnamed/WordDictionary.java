package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The Chinese word dictionary: "word count tag" lines of dict.txt on the classpath. A word's
 * score is the log of its count over the total of all counts.
 */
public class WordDictionary {

    private static final String FILENAME = "dict.txt";
    private static WordDictionary instance;

    private final Map<String, String> tags = new HashMap<>();
    private final Map<String, Double> scores = new HashMap<>();
    private final Trie trie = new Trie();
    private double minScore = 0.0;

    private WordDictionary() {
    }

    /**
     * The file is read once, on the first call.
     */
    public static synchronized WordDictionary getInstance() {
        if (instance == null) {
            instance = new WordDictionary();
            instance.load();
        }
        return instance;
    }

    private void load() {
        long start = System.currentTimeMillis();
        // A missing dict.txt gives a null stream, and the load fails with a RuntimeException.
        try (InputStream stream = WordDictionary.class.getClassLoader().getResourceAsStream(FILENAME)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            double total = 0.0;
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines with fewer than two fields are skipped; a count that isn't a number throws
                // and fails the whole load.
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 2) continue;
                // The segmenter lower-cases what it reads, so the words are looked up lower-cased.
                String word = fields[0].toLowerCase();
                double count = Double.parseDouble(fields[1]);
                // A word listed twice adds up its counts, and the later line's tag wins.
                scores.merge(word, count, Double::sum);
                total += count;
                if (fields.length > 2) tags.put(word, fields[2]);
                trie.add(word);
            }
            // Counts turn into log(count/total): with counts 3 and 1, the words score log 0.75 ≈
            // -0.29 and log 0.25 ≈ -1.39. The lowest of these is the score for unknown words.
            minScore = Double.MAX_VALUE;
            for (Map.Entry<String, Double> entry : scores.entrySet()) {
                entry.setValue(Math.log(entry.getValue() / total));
                minScore = Math.min(minScore, entry.getValue());
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        Logger.info("DICTIONARY", FILENAME, scores.size(), (System.currentTimeMillis() - start) + "ms");
    }

    public String getTag(String word) {
        return tags.get(word);
    }

    public boolean isKnownWord(String word) {
        return scores.containsKey(word);
    }

    /**
     * A word that the dictionary lacks scores as its rarest word.
     */
    public double getScore(String word) {
        Double score = scores.get(word);
        return score != null ? score : minScore;
    }

    public Trie getTrie() {
        return trie;
    }
}
