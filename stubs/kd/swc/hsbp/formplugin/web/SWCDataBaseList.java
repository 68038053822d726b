// Stand-in of the salary platform library's plug-in base SWCDataBaseList, written for this project.
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SWCDataBaseList extends AbstractFormPlugin {
}
