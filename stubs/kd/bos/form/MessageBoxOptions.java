// Stand-in of the host platform's message box options, written for this project.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo, OKCancel
}
