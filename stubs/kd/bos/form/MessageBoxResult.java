// Stand-in of the host platform's message box result, written for this project.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
