/*
 * Finds phrases from a phrase set inside a piece of text and turns each literal hit into a Match
 * with a link URL, collected in a Response. linkify lowercases the text, detects its language,
 * tokenizes it and drops stop words, then asks Phrases for candidates per token. A candidate's
 * value or label is kept only when all of its non-stop-word tokens occur in the text. Candidates
 * are then searched for in the text, longest first, and hits that overlap an accepted match are
 * dropped, so matches stay disjoint and in text order. A candidate that never occurs literally may
 * become the response's indicator instead.
 */
package unnamed;

import com.zenviza.android.enums.Action;
import com.zenviza.android.enums.Type;
import com.zenviza.android.model.Indicator;
import com.zenviza.android.model.Match;
import com.zenviza.android.model.Phrase;
import com.zenviza.android.model.Phrases;
import com.zenviza.android.model.Response;
import com.zenviza.android.model.Text;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Linkify {

    public static Response linkify(Type type, Text toLinkify, Phrases phrases) {
        try {
            final Response hypeResponse = new Response(toLinkify);

            // With no phrases or empty text the response is returned holding only the text, with
            // no matches and no indicator.
            if (phrases.values.size() <= 0) {
                Logger.info("HYPE PHRASE", "NO VALUES");
                return hypeResponse;
            }

            if (toLinkify.text == null || toLinkify.text.length() == 0) {
                return hypeResponse;
            }

            // All searching runs on this lowercase copy, so every matched substring below is
            // lowercase too.
            final String phraseToFind = toLinkify.text.toLowerCase();
            String language = LanguageDetector.detect(phraseToFind);

            List<String> tokens = PhraseExtractor.tokenizeSentences(phraseToFind);
            tokens = PhraseExtractor.removeStopWords(tokens, language);

            Logger.info("LINKIFY TOKENS", tokens);

            // The set serves addMatchIfWordsPresent's word lookups; the loop below still walks the
            // list, so a repeated token queries findMatches again, but duplicate candidates are
            // refused.
            final Set<String> tokenSet = new HashSet<>(tokens);

            final List<String> possibleMatches = new ArrayList<>();

            for (String token : tokens) {

                Logger.info("LINKIFY TOKEN", token);
                final List<Phrase> foundPhrases = phrases.findMatches(token);

                for (Phrase phrase : foundPhrases) {
                    // The label is tried only when the value is not accepted, so a phrase adds at
                    // most one of the two.
                    if (!addMatchIfWordsPresent(tokenSet, phrase.value, language, possibleMatches)) {
                        addMatchIfWordsPresent(tokenSet, phrase.label, language, possibleMatches);
                    }
                }
            }

            Logger.info("LINKIFY RESULTS", Utils.toJson(possibleMatches));

            if (possibleMatches.size() == 0) {
                return hypeResponse;
            }

            // longest phrases first
            Collections.sort(possibleMatches, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    // Sorting by descending length lets longer phrases claim their span first, so
                    // "new york city" (13 chars) is placed before "new york" (8), and the shorter
                    // one is then rejected as an overlap; Collections.sort is stable, so equal
                    // lengths keep discovery order.
                    int l1 = s1.length();
                    int l2 = s2.length();
                    if (l1 > l2) {
                        return -1;
                    }
                    if (l1 < l2) {
                        return 1;
                    }
                    return 0;
                }
            });

            Iterator<String> iterator = possibleMatches.iterator();
            while (iterator.hasNext()) {
                String match = iterator.next();
                // The candidate is matched literally; in English only as whole words, as Chinese
                // has no spaces between words.
                String literal = Pattern.quote(match);
                Pattern pattern = compile(language.equals("en") ? "(?<!\\w)" + literal + "(?!\\w)" : literal);
                Matcher matcher = pattern.matcher(phraseToFind);

                boolean removed = false;
                while (matcher.find()) {

                    String matched = phraseToFind.substring(matcher.start(), matcher.end());
                    // A candidate leaves the list at its first literal hit, even if no Match is
                    // made from it, so the list ends up holding only candidates whose words appear
                    // but never as one contiguous run.
                    if (!removed) {
                        iterator.remove();
                        removed = true;
                    }

                    Logger.info("MATCH FOUND", matched, matcher.start(), matcher.end());

                    List<String> matchTokens = PhraseExtractor.tokenize(matched, true);
                    // Candidates are looked up by the first token of the matched text; with no
                    // entry the hit produces no Match.
                    List<Phrase> candidates = phrases.map.get(matchTokens.get(0));
                    Logger.info("MATCH LIST", candidates);

                    if (candidates == null) {
                        continue;
                    }

                    for (Phrase candidate : candidates) {
                        // If two candidates both equal the hit, the second sees the first's
                        // identical span as an overlap and is skipped.
                        if (matched.equals(candidate.value) || matched.equals(candidate.label)) {

                            // A hit that overlaps an accepted match is skipped; the others go in
                            // at their place in text order, which buildSpannable needs.
                            int searchPos = matcher.start();
                            int index = 0;
                            boolean overlaps = false;
                            for (Match accepted : hypeResponse.matches) {
                                // Spans are half-open: with an accepted match at [5,10), a hit at
                                // [8,12) overlaps (8<10 and 12>5), while [10,14) does not, since
                                // 10<10 fails; index counts accepted matches starting earlier,
                                // giving the insert position.
                                overlaps |= searchPos < accepted.end && matcher.end() > accepted.start;
                                if (accepted.start < searchPos) index++;
                            }
                            if (overlaps) {
                                Logger.info("OVERLAPS MATCH", searchPos, matcher.end());
                                continue;
                            }

                            Match hypeMatch = new Match();
                            hypeMatch.type = type;
                            hypeMatch.action = Action.Match;
                            hypeMatch.result = matched;

                            hypeMatch.url = buildUrl(phrases, candidate, matched);
                            hypeMatch.start = matcher.start();
                            hypeMatch.end = matcher.end();
                            hypeResponse.matches.add(index, hypeMatch);
                        }
                    }
                }
            }

            // A leftover candidate is chosen at random as the indicator, with its URL built
            // without a phrase, so it falls back to the set's or the configured template.
            if (possibleMatches.size() > 0) {
                Collections.shuffle(possibleMatches);

                String phrase = possibleMatches.get(0);
                Logger.info("INDICATOR PHRASE", phrase);

                Match hypeMatch = new Match();
                hypeMatch.url = buildUrl(phrases, null, phrase);

                hypeResponse.indicator = new Indicator(hypeMatch, null);
            }

            return hypeResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only when every non-stop-word token of the lowercased match is among the text
     * tokens and the match is not already listed; a match made only of stop words has zero tokens
     * and so is always accepted.
     */
    private static boolean addMatchIfWordsPresent(Set<String> tokens, String match, String language, List<String> possibleMatches) {

        match = match.toLowerCase();
        Logger.info("LINKIFY MATCH", match);

        int countWordsFound = 0;

        List<String> matchTokens = PhraseExtractor.tokenize(match, true);
        matchTokens = PhraseExtractor.removeStopWords(matchTokens, language);

        for (String word : matchTokens) {
            boolean found = tokens.contains(word);
            if (found) {
                Logger.info("LINKIFY WORD", word, tokens.contains(word));
                countWordsFound++;
            }
        }

        Logger.info("LINKIFY WORDS", match, matchTokens.size(), countWordsFound);

        if ((countWordsFound >= matchTokens.size()) && !possibleMatches.contains(match)) {
            Logger.info("###### MATCH ADD ######", match);
            possibleMatches.add(match);
            return true;
        }
        return false;
    }

    /**
     * The template comes from the phrase's own url, else the phrase set's url, else the required
     * "web_url" setting; each ${TEXT} is replaced with the UTF-8 URL-encoded text, so "new york"
     * becomes "new+york", and a template without the placeholder is returned as it is.
     */
    public static String buildUrl(Phrases phrases, Phrase matchedPhrase, String matched) {
        try {
            final String template;
            if (matchedPhrase != null && !Utils.isBlank(matchedPhrase.url)) {
                template = matchedPhrase.url;
            } else if (!Utils.isBlank(phrases.url)) {
                template = phrases.url;
            } else {
                template = AppConfig.getRequired("web_url");
            }

            Logger.info("HYPE URL", template);

            return template.replace("${TEXT}", URLEncoder.encode(matched, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins the phrase values, each taken literally, into one alternation. An empty set yields an
     * empty pattern, which matches everywhere.
     */
    public static Pattern compilePhrases(Phrases phrases) {
        StringBuilder regex = new StringBuilder();
        for (Phrase phrase : phrases.values) {
            if (regex.length() > 0) {
                regex.append("|");
            }
            regex.append(Pattern.quote(phrase.value));
        }

        return compile(regex.toString());
    }

    /**
     * Unlike compilePhrases, the alternatives are joined without quoting, so each is treated as a
     * regex fragment; an empty list gives an empty pattern.
     */
    public static Pattern compileAlternatives(List<String> alternatives) {
        StringBuilder fragment = new StringBuilder();
        for (String alt : alternatives) {
            if (fragment.length() > 0) {
                fragment.append("|");
            }
            fragment.append(alt);
        }
        return compile(fragment.toString());
    }

    /**
     * Every pattern built here ignores case.
     */
    public static Pattern compile(String regex) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }
}
