// Stand-in of the host platform's mobile list show parameter, written for this project.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
}
