// Stand-in of the host platform's show type, written for this project.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, Floating, InContainer
}
