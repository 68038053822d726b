/*
 * Base bill-form plugin that, just before data binding, checks whether a new bill is being created
 * as a copy and, if so, has the fields handle clear disabled base-data values on the view. The
 * other overrides only pass through to the superclass, and propertyChanged does nothing here.
 */
package kd.swc.hcss.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @desc  : 相关单据基类插件
 */
public abstract class AbstractHcssBaseFormPlugin extends SWCDataBaseEdit implements AbstractHcssFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.initData();
    }

    public void propertyChanged(PropertyChangedArgs e) {
        //属性值改变事件
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    private void initData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The show parameter is cast to BillShowParameter, so this plugin expects to be opened as
        // a bill.
        BillOperationStatus billStatus = ((BillShowParameter) parameter).getBillStatus();
        Boolean isCopy = (Boolean) parameter.getCustomParam("iscopy");
        // A missing iscopy parameter counts as false, so only a new bill opened with iscopy true
        // gets its disabled base-data values cleared.
        if (BillOperationStatus.ADDNEW == billStatus && isCopy != null && isCopy) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
            handle.clearDisabledBaseDataValue(this.getView(), true);
        }
    }
}
