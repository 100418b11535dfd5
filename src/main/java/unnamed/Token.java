package unnamed;

/**
 * A segmented word with its dictionary tag and its offsets in the text.
 */
public class Token {
    public String text;
    public String tag;
    public int start;
    public int end;

    public Token(String text, String tag, int start, int end) {
        this.text = text;
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
