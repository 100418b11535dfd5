/*
 * Binary tree node that holds a Signature, its text and depth, and links to its parent and
 * children, with a recursive size count and a wildcard test against another Signature.
 */
package unnamed;

public class ParseNode {
    Signature signature;
    String text;
    ParseNode left;
    ParseNode right;
    ParseNode parent;
    int depth;

    public ParseNode(Signature signature, String text, ParseNode parent, ParseNode left, ParseNode right, int depth) {
        this.signature = signature;
        this.text = text;
        this.parent = parent;
        this.left = left;
        this.right = right;
        this.depth = depth;
    }

    public void setRight(ParseNode right) {
        this.right = right;
    }

    public void setLeft(ParseNode left) {
        this.left = left;
    }

    public void setParent(ParseNode parent) {
        this.parent = parent;
    }

    /**
     * Counts this node and all its descendants through left and right; a leaf returns 1.
     */
    public int countNodes() {
        int count = 1;
        if (left != null) count += left.countNodes();
        if (right != null) count += right.countNodes();
        return count;
    }

    /**
     * Null parts of this node's signature act as wildcards over the first 13 positions, and any
     * non-null part that differs fails the match.
     */
    public boolean matches(Signature other) {
        boolean match = true;
        for (int i = 0; i < 13; i++) {
            if (this.signature.parts[i] != null &&
                    !this.signature.parts[i].equals(other.parts[i])) {
                match = false;
                break;
            }
        }
        return match;
    }
}
