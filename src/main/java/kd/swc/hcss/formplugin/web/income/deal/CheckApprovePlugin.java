/*
 * Gates the save operation behind a function-permission check and, when the form was opened for a
 * specific bill, a data-permission check on that bill. A failed check cancels the save and shows
 * either the operation result or a reopen prompt. After a successful save it hands isOk and the
 * exratedate value back to the parent form, clears the changed flag and closes the view. A Yes
 * answer to a message box whose callback id is save invokes save again with isSecondConfirm set,
 * and that second run passes through the same permission gate.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssDyFormPlugin;

/**
 * Form plugin that checks function and data permission before "save"; after a successful save it
 * passes the exchange-rate date back to the parent form and closes itself.
 */
public class CheckApprovePlugin extends AbstractHcssDyFormPlugin implements IncomeProofCommon {

    /**
     * Operation key matched in both operation events; it is also the callback id checked in
     * confirmCallBack and the key invoked again there.
     */
    private static final String SAVE = "save";
    /**
     * Obtained once per plugin instance; checkPerm uses it for both the function and the data
     * permission lookups.
     */
    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // An earlier handler, the superclass included, may already have cancelled; returning here
        // keeps the permission service from being queried for an operation that will not run.
        if (args.isCancel()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(operateKey, SAVE)) {
            // Only save is gated; every other operation key passes through untouched.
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
        // A failed save leaves the form open with its data, so the user can correct it and retry.
        if (StringUtils.equals(operateKey, SAVE) && args.getOperationResult().isSuccess()) {
            Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
            returnData.put("isOk", Boolean.TRUE);
            // 把汇率有效日期返回给父页面
            returnData.put("exratedate", getModel().getDataEntity().getDate("exratedate"));
            this.getView().returnDataToParent(returnData);
            // Clearing the changed flag before closing keeps the close from treating the
            // just-saved model as having pending edits.
            getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String key = event.getCallBackId();
        // Only a Yes on the save callback retries; the retry carries isSecondConfirm=true in its
        // option, while beforeDoOperation still rechecks permissions.
        if (SAVE.equals(key) && MessageBoxResult.Yes.equals(event.getResult())) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("isSecondConfirm", "true");
            getView().invokeOperation(SAVE, option);
        }
    }

    /**
     * 确认权限
     *
     */
    private boolean checkPerm() {
        // The showway custom parameter chooses between the hstc entry, which passes an extra page
        // identifier, and the default check; the data-permission query below repeats the same
        // choice.
        OperationResult hasPerm;
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))) {
            // 从hstc入口打开时按对应页面校验权限
            hasPerm = incomeProofBillService.hasPerm("40A+670S4LST", "31NAW9YTHWZ9", ResManager.loadKDString("核定收入", "CheckApprovePlugin_4", "swc-hcss-formplugin", new Object[0]));
        } else {
            // 查询权限
            hasPerm = incomeProofBillService.hasPerm("31NAW9YTHWZ9", ResManager.loadKDString("核定收入", "CheckApprovePlugin_4", "swc-hcss-formplugin", new Object[0]));
        }
        if (!hasPerm.isSuccess()) {
            this.getView().showOperationResult(hasPerm);
            return false;
        }
        // Without an id there is no bill to check, so function permission alone allows the save;
        // the cast expects a Long whenever the parameter is present.
        Long billId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        if (billId == null) {
            return true;
        }
        List<Long> havePermBillIds;
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))) {
            // 从hstc入口打开时按对应页面校验数据权限
            havePermBillIds = incomeProofBillService.getHavePermBillIds("40A+670S4LST",
                    Collections.singletonList(billId), "31NAW9YTHWZ9");
        } else {
            // 查询权限
            havePermBillIds = incomeProofBillService.getHavePermBillIds(
                    Collections.singletonList(billId), "31NAW9YTHWZ9");
        }
        // An empty result means the user no longer has data permission on this bill, so the save
        // is blocked and the user is told to reopen the page.
        if (havePermBillIds.isEmpty()) {
            IViewHandle viewHandle = getViewHandle(HandleTypeEnum.FORM_HANDLE);
            viewHandle.showSecondConfirm(getView(),
                    ResManager.loadKDString("您的数据权限已发生变更，无法继续操作，请重新打开页面。"
                            , "CheckApprovePlugin_3", "swc-hcss-formplugin", new Object[0]), null, "");
            return false;
        }
        return true;
    }

}
