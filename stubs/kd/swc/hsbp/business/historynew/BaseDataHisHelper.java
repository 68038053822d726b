// Stand-in of the salary platform library's base data history helper, written for this project.
package kd.swc.hsbp.business.historynew;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class BaseDataHisHelper {
    // false only when the page shows an old (not current) version of a stored base data record
    public static boolean isCurrPage(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        return data.getLong("id") == 0L || !data.containsProperty("iscurrentversion") || data.getBoolean("iscurrentversion");
    }
}
