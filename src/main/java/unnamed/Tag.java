package unnamed;

/**
 * A word of a sentence with its part of speech.
 */
public class Tag {
    public String word;
    public String pos;

    public Tag(String word, String pos) {
        this.word = word;
        this.pos = pos;
    }

    /**
     * Prints as word/pos, such as "camera/NOUN".
     */
    @Override
    public String toString() {
        return word + "/" + pos;
    }
}
