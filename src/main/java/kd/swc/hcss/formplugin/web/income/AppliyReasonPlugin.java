/*
 * Guards saving of apply-reason data. Before a save, it asks the permission helper whether data
 * rights require cancelling, and cancels the save if so; other operations pass through after the
 * inherited check.
 */
package kd.swc.hcss.formplugin.web.income;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * @Description: 申请流程原因的插件类
 */
public class AppliyReasonPlugin extends AbstractHcssBaseFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        // 保存前校验数据权限，需取消时中止保存
        if ("save".equals(formOp)) {
            boolean cancelDataRight = SWCPermissionServiceHelper.checkCancelDataRight(this.getView());
            if (cancelDataRight) {
                args.setCancel(true);
            }
        }
    }
}
