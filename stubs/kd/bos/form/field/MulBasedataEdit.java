// Stand-in of the host platform's multi base data edit, written for this project.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
