/*
 * Picks a mascot by shuffling a copy of the static list, leaving ITEMS' order alone; with the
 * single entry registered, random always returns the panda.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Mascot {

    public String name;
    public String tagline;
    public String prompt;

    private static final List<Mascot> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(new Mascot("panda", "", "Click!"));
    }

    public static Mascot random() {
        List<Mascot> it = new ArrayList<>(ITEMS);
        Collections.shuffle(it);
        return it.get(0);
    }

    Mascot(String name, String tagLine, String prompt) {
        this.name = name;
        this.tagline = tagLine;
        this.prompt = prompt;
    }
}
