package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenviza.android.enums.Type;
import com.zenviza.android.model.Match;
import com.zenviza.android.model.Phrase;
import com.zenviza.android.model.Phrases;
import com.zenviza.android.model.Response;
import com.zenviza.android.model.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Linkify, phrase extraction, sentiment and segmentation on English and Chinese text, and the
 * renderer's web preload.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Phrases have to be indexed before linkify can use them, as the engine does after loading
     * them.
     */
    private static Response linkify(String text, String phrasesJson) {
        Phrases phrases = Utils.fromJson(phrasesJson, Phrases.class);
        phrases.index();
        return Linkify.linkify(Type.Link, new Text(text), phrases);
    }

    @Test
    public void englishLinksTheLongestPhraseAndSkipsOnlyAnOverlappingOne() {
        // "new iPhone" overlaps the longer "iPhone camera" and is dropped. "coffee maker" isn't in
        // the text as written, so it becomes the indicator. "A " puts "weekend trip" at 2 to 14,
        // end exclusive.
        Response response = linkify("A weekend trip with the new iPhone camera, made by the maker of my coffee",
                "{\"url\": \"http://ads.test/?q=${TEXT}\", \"values\": ["
                        + "{\"value\": \"iPhone camera\", \"url\": \"http://shop.test/?q=${TEXT}\"},"
                        + "{\"value\": \"new iPhone\"}, {\"value\": \"coffee maker\"}, {\"value\": \"weekend trip\"}]}");
        assertEquals(2, response.matches.size());
        Match first = response.matches.get(0);
        assertEquals("weekend trip 2 14", first.result + " " + first.start + " " + first.end);
        Match match = response.matches.get(1);
        assertEquals("iphone camera 28 41", match.result + " " + match.start + " " + match.end);
        assertEquals("http://shop.test/?q=iphone+camera", match.url);
        assertEquals("http://ads.test/?q=coffee+maker", response.indicator.match.url);
    }

    @Test
    public void englishPhrasesMatchLiterallyAndAsWholeWords() {
        // "art" inside "Smartphones" isn't matched, only the standalone word at 16; the
        // parentheses match as written.
        Response response = linkify("Smartphones and art, or the galaxy (s24) today",
                "{\"values\": [{\"value\": \"art\"}, {\"value\": \"galaxy (s24)\"}]}");
        assertEquals(Arrays.asList("art 16 19", "galaxy (s24) 28 40"), response.matches.stream()
                .map(m -> m.result + " " + m.start + " " + m.end).collect(Collectors.toList()));
    }

    @Test
    public void chineseLinksFallBackToTheWebUrl() {
        // Loads the settings for the web url, which phrases without a url fall back to, with the
        // query UTF-8 percent-encoded. "手机相机" isn't contiguous in the text, so it becomes the
        // indicator.
        AppConfig.load(RuntimeEnvironment.getApplication());
        Response response = linkify("我昨天买了一部智能手机，它的相机很好",
                "{\"values\": [{\"value\": \"智能手机\"}, {\"value\": \"手机相机\"}]}");
        assertEquals(1, response.matches.size());
        Match match = response.matches.get(0);
        assertEquals("智能手机 7 11", match.result + " " + match.start + " " + match.end);
        assertEquals("http://localhost:8090/web?q=%E6%99%BA%E8%83%BD%E6%89%8B%E6%9C%BA", match.url);
        assertEquals("http://localhost:8090/web?q=%E6%89%8B%E6%9C%BA%E7%9B%B8%E6%9C%BA",
                response.indicator.match.url);
    }

    @Test
    public void phrasesAreExtractedInEitherLanguage() {
        // The last argument caps the number of phrases. Results come in the extractor's ranking,
        // not their order in the text, as the second case shows.
        List<Phrase> english = PhraseExtractor.extractPhrases("en", "The new iPhone camera takes great pictures", 5);
        assertEquals("great pictures", english.get(0).value);
        assertEquals(Arrays.asList("Nice screen size", "Great pictures"), PhraseExtractor.extractPhrases("en",
                "Great pictures come from the new iPhone camera. Nice screen size too", 5)
                .stream().map(phrase -> phrase.value).collect(Collectors.toList()));
        List<Phrase> chinese = PhraseExtractor.extractPhrases(null, "我昨天买了一部新的智能手机", 5);
        assertEquals("新的智能手机", chinese.get(0).value);
        assertEquals("新的电动汽车", PhraseExtractor.extractPhrases(null, "我们公司发布了新的电动汽车", 3).get(0).value);
    }

    @Test
    public void webPreloadLoadsTheWebUrlOnTheMainLooper() throws Exception {
        AppConfig.load(RuntimeEnvironment.getApplication());
        AppConfig.getInstance().setProperty("web_preload", "true");
        // Preload queues its work onto the main looper asynchronously, so the test polls for up to
        // 5 seconds (100 × 50 ms) before running it.
        new HypeRenderer(null).preload(RuntimeEnvironment.getApplication());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && main.isIdle(); i++) Thread.sleep(50);
        main.idle();
        // The preload loads the set url as it is, with ${TEXT} left unfilled.
        assertEquals(Arrays.asList("http://localhost:8090/web?q=${TEXT}"), ShadowLog.getLogsForTag("++ WEBVIEW PRELOAD")
                .stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void sentimentScoresEitherLanguage() {
        assertEquals(6, SentimentAnalyzer.score("I love it, great phone"));
        assertEquals(-5, SentimentAnalyzer.score("a terrible and sad day"));
        assertEquals(2, SentimentAnalyzer.score("我很喜欢这个手机"));
        assertEquals(-5, SentimentAnalyzer.score("这个服务很糟糕，我讨厌它"));
        // Blank text scores 0.
        assertEquals(0, SentimentAnalyzer.score(" "));
    }

    @Test
    public void aRunTheDictionaryLacksGoesThroughTheHmm() {
        // The dictionary lacks "杭研", so only the HMM can keep it as one word.
        assertFalse(WordDictionary.getInstance().isKnownWord("杭研"));
        assertEquals(Arrays.asList("他", "来到", "了", "网易", "杭研", "大厦"), new Segmenter().cut("他来到了网易杭研大厦"));
    }
}
