/*
 * Form for re-signing that collects a legal entity and hands it back to the page that opened it.
 * Before data binding, the lawentity field is prefilled from the caller's custom param. A save
 * goes ahead only after checkPerm passes, which is a function permission check and, when bill ids
 * were passed in, a data permission check on those ids. After a successful save, the form returns
 * isOk and the chosen entity id to the parent, clears its changed flag and closes.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssDyFormPlugin;

public class ResignPlugin extends AbstractHcssDyFormPlugin implements IncomeProofCommon {

    private static final String SAVE = "save";

    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The initial value comes from the caller's "lawentity" custom param, so the user starts
        // from the entity the opener already had.
        getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setValue(getView(), "lawentity", getView().getFormShowParameter().getCustomParam("lawentity"), Boolean.TRUE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // If an earlier handler already cancelled the operation, the permission check is skipped
        // so that no second message is shown.
        if (args.isCancel()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(operateKey, SAVE)) {
            // Only the save operation is checked; other operation keys pass through untouched.
            if (!checkPerm()) {
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (StringUtils.equals(operateKey, SAVE) && args.getOperationResult().isSuccess()) {
            Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
            returnData.put("isOk", Boolean.TRUE);
            // The parent receives the entity's primary key as a long, read through the
            // lawentity.id path, rather than the entity object itself.
            returnData.put("lawentity", getModel().getDataEntity().getLong("lawentity.id"));
            getView().returnDataToParent(returnData);
            // Clearing the changed flag before close keeps the close from treating the just-saved
            // form as having unsaved edits.
            getModel().setDataChanged(false);
            getView().close();
        }
    }

    private boolean checkPerm() {
        OperationResult hasPerm;
        // When showway is "hstc", the three-argument overload with an extra leading code is
        // called; otherwise the two-argument form is used. Both pass the same localized operation
        // label.
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))) {
            hasPerm = incomeProofBillService.hasPerm("40A+670S4LST", "31NAW9YTHWZ9", ResManager.loadKDString("重新签署", "ResignPlugin_0", "swc-hcss-formplugin", new Object[0]));
        } else {
            hasPerm = incomeProofBillService.hasPerm("31NAW9YTHWZ9", ResManager.loadKDString("重新签署", "ResignPlugin_0", "swc-hcss-formplugin", new Object[0]));
        }
        // A failed permission result is shown as-is and the save is cancelled by the caller.
        if (!hasPerm.isSuccess()) {
            getView().showOperationResult(hasPerm);
            return false;
        }
        List<Long> billIds = (List<Long>) getView().getFormShowParameter().getCustomParam("id");
        // Without an "id" param there are no bills to check, so passing the function permission is
        // enough.
        if (null == billIds) {
            return true;
        }
        List<Long> havePermBillIds;
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))) {
            havePermBillIds = incomeProofBillService.getHavePermBillIds("40A+670S4LST", billIds, "31NAW9YTHWZ9");
        } else {
            havePermBillIds = incomeProofBillService.getHavePermBillIds(billIds, "31NAW9YTHWZ9");
        }

        // The save is blocked only when none of the passed ids are permitted; if even one id comes
        // back, the check passes.
        if (havePermBillIds.isEmpty()) {
            IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            viewHandle.showSecondConfirm(getView(), ResManager.loadKDString("您的数据权限已发生变更，无法继续操作，请重新打开页面。", "CheckApprovePlugin_3", "swc-hcss-formplugin", new Object[0]), null, "");
            return false;
        }
        return true;
    }

}
