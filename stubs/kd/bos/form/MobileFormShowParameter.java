// Stand-in of the host platform's mobile form show parameter, written for this project.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
