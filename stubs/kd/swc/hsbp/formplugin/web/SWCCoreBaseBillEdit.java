// Stand-in of the salary platform library's plug-in base SWCCoreBaseBillEdit, written for this project.
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class SWCCoreBaseBillEdit extends AbstractFormPlugin {
}
