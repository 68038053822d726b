// Stand-in of the host platform's container, written for this project.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    private boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    @Override
    public String toString() {
        return collapse ? "collapsed" : "expanded";
    }
}
