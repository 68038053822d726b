/*
 * Base form plugin with two guards: it cancels any operation when the data-right check on the view
 * says so, and it guards closing. Closing a form with unsaved changes shows a confirmation
 * instead, and a Yes answer clears the changed flag and then closes the view.
 */
package kd.swc.hcss.formplugin.web;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 相关表单基类
 */
public abstract class AbstractHcssDyFormPlugin extends SWCDataBaseEdit implements AbstractHcssFormPlugin {
    private static final String CLOSEBACK = "closeBack";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Runs after the superclass check, so an operation can end up cancelled by either one.
        boolean cancelDataRight = SWCPermissionServiceHelper.checkCancelDataRight(this.getView());
        if(cancelDataRight){
            args.setCancel(true);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭如果有数据提示是否保存
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Closing is cancelled here; the real close happens in confirmCallBack once the user
        // answers with Yes.
        if (model.getDataChanged()) {
            FormHandle formHandle =  (FormHandle)this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            formHandle.showOperationResultConfirm(getView(), new ConfirmCallBackListener(CLOSEBACK));
            e.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the answer to the close prompt, matched by its callback id, is handled here; any
        // other answer leaves the form open with its changes.
        if (CLOSEBACK.equals(callBackId) && messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            // The flag is cleared before close() so that the changed-data check in beforeClosed no
            // longer cancels this close.
            model.setDataChanged(false);
            this.getView().close();
        }
    }
}
