// Stand-in of the salary platform library's tab name helper, written for this project.
package kd.swc.hsbp.business.tab;

import kd.bos.context.EffectLog;
import kd.bos.form.IFormView;

public class UpdateTabNameHelper {
    public static void updateTabName(IFormView view, String fieldKey) {
        EffectLog.add("tab name: " + view.getModel().getDataEntity().getString(fieldKey));
    }
}
