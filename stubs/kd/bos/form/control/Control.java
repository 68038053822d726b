// Stand-in of the host platform's control, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.FormView;

public class Control {
    public final List<ClickListener> clicks = new ArrayList<>();
    protected String key;
    protected FormView view;

    public Control init(FormView view, String key) {
        this.view = view;
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "";
    }
}
