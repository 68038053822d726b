// Stand-in of the host platform's mobile list plug-in base, written for this project.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractMobListPlugin extends AbstractFormPlugin {
}
