package unnamed;

/**
 * A candidate (a word's end index or an HMM state) with its log probability.
 */
public class Scored<T> {
    public T index;
    /**
     * A log probability, so at most zero; a higher score is likelier.
     */
    public double score;

    public Scored(T index, double score) {
        this.index = index;
        this.score = score;
    }
}
