// Stand-in of the host platform's form plug-in, written for this project.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {
    IFormView getView();
}
