// Stand-in of the host platform's client side, written for this project: the effects a person would see, in order.
package kd.bos.context;

import java.util.ArrayList;
import java.util.List;

public class EffectLog {

    private static final List<String> LINES = new ArrayList<>();

    public static void add(String line) {
        LINES.add(line);
    }

    public static List<String> drain() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
