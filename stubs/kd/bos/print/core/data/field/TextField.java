// Stand-in of the host platform's print text field, written for this project.
package kd.bos.print.core.data.field;

public class TextField extends Field {
    public TextField(String value) {
        super(value);
    }
}
