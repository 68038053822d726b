// Stand-in of the host platform's mobile form plug-in base, written for this project.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
