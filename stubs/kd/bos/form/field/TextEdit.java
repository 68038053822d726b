// Stand-in of the host platform's text edit, written for this project.
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    public void addClickListener(ClickListener listener) {
        clicks.add(listener);
    }
}
