/*
 * Shows, hides or expands the bill form's right-hand panel according to how the form was opened
 * and to workflow results. After data binding, a non-empty "businessKey" custom parameter hides
 * the right side. A new bill collapses it, and any other bill shows it expanded. A successful
 * submit or unsubmit reopens the right side and refreshes the page.
 */
package kd.swc.hcss.formplugin.web.workflow;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

public class SideWorkflowPlugin extends SWCCoreBaseBillEdit {

    private static final String RIGHTMAIN_PANEL= "rightmainpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    private void setWorkflowVisible() {
        String bizKey = (String)getView().getFormShowParameter().getCustomParam("businessKey");
        // When a business key is passed, both the panel and its split half are hidden, so nothing
        // of the right side remains.
        if (!SWCStringUtils.isEmpty(bizKey)) {
            getView().setVisible(false,RIGHTMAIN_PANEL);
            SplitContainer panel = getView().getControl("splitcontainerap");
            //隐藏右侧
            panel.hidePanel(SplitDirection.right,true);
        } else {
            // The cast expects the form to be opened with a BillShowParameter; any other parameter
            // type makes it throw.
            BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
            // A new bill only collapses the split half and leaves the panel's visibility as it is.
            if (BillOperationStatus.ADDNEW == billStatus) {
                SplitContainer panel = getView().getControl("splitcontainerap");
                //隐藏右侧
                panel.hidePanel(SplitDirection.right,true);
            } else {
                getView().setVisible(true,RIGHTMAIN_PANEL);
                //设置展开
                Container panel = getView().getControl("splitpanelap1");
                panel.setCollapse(false);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Operation keys other than these two leave the layout unchanged.
        switch (operateKey) {
            case "submit":
            case "unsubmit": {
                OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                // A missing result counts as a failure, so the panel stays as it was.
                if (null != operationResult && operationResult.isSuccess()) {
                    showRightMainPanel();
                }
                break;
            }
        }
    }

    /**
     * 显示右侧
     */
    private void showRightMainPanel() {
        SplitContainer panel = getView().getControl("splitcontainerap");
        panel.hidePanel(SplitDirection.right,false);
        getView().setVisible(true,RIGHTMAIN_PANEL);
        //刷新当前页面
        getView().invokeOperation("refresh");
    }
}
