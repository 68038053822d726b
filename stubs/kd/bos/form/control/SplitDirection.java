// Stand-in of the host platform's split direction, written for this project.
package kd.bos.form.control;

public enum SplitDirection {
    right
}
