// Stand-in of the salary platform library's permission helper, written for this project.
package kd.swc.hsbp.business.servicehelper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SWCPermissionServiceHelper {
    // true (and a message) when the user has no data right on the record's main org
    public static boolean checkCancelDataRight(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject data = model == null ? null : model.getDataEntity();
        if (data == null) {
            return false;
        }
        String org = model.getDataEntityType().getMainOrg();
        long orgId = org.isEmpty() ? 0L : data.getLong(org);
        if (PermissionServiceHelper.hasDataPermission(RequestContext.get().getCurrUserId(), view.getEntityId(), orgId)) {
            return false;
        }
        view.showErrorNotification("You have no data permission on organisation " + orgId + ".");
        return true;
    }
}
