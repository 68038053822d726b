// Stand-in of the salary platform library's plug-in base SWCDataBaseEdit, written for this project.
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SWCDataBaseEdit extends AbstractFormPlugin {
}
