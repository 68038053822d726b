// Stand-in of the host platform's field edit, written for this project.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        view.must.put(key, mustInput);
    }
}
