package unnamed;

/**
 * The parts that a ParseNode is matched on; a null part matches anything.
 */
public class Signature {
    /**
     * Thirteen parts, all null until set, so a new signature matches anything.
     */
    String[] parts = new String[13];
}
