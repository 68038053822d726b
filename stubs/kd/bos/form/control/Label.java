// Stand-in of the host platform's label, written for this project.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text == null ? "" : "text " + text;
    }
}
