// Stand-in of the host platform's split container, written for this project.
package kd.bos.form.control;

import java.util.EnumMap;
import java.util.Map;

public class SplitContainer extends Control {
    private final Map<SplitDirection, Boolean> hidden = new EnumMap<>(SplitDirection.class);

    public void hidePanel(SplitDirection direction, boolean hide) {
        hidden.put(direction, hide);
    }

    @Override
    public String toString() {
        return "hidden panels " + hidden;
    }
}
