// Stand-in of the host platform's print plug-in base, written for this project.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public class AbstractPrintPlugin {
    public void loadCustomData(CustomDataLoadEvent event) {
    }
}
