/*
 * Drives the form on which an employee applies for their own income proof, and steps aside when
 * the view is the agent form hcss_agentincomeproofbill. For a new bill, preOpenForm resolves the
 * current person, their org and that org's single audited, enabled template, then passes them as
 * custom form parameters or cancels the opening. afterCreateNewData then runs the inherited
 * initialisation. Save and submit go through the service decorator chosen by operation key, and a
 * failed check cancels the operation and hands the result to the form handle.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;

/**
 * @Description: 员工个人申请表单页面
 */
public class IncomeProofBillPlugin extends AbstractIncomeProofBillPlugin {

    private static final Log LOGGER = LogFactory.getLog(IncomeProofBillPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 打印模板
        BasedataEdit printTpl = this.getView().getControl("printtpl");
        // Unlike AgentIncomeProofBillPlugin, no F7 listener is added for an employee field here.
        printTpl.addBeforeF7SelectListener(this);

        // 流程申请原因
        BasedataEdit applyReason = this.getView().getControl("applyreason");
        applyReason.addBeforeF7SelectListener(this);

        // 领取途径
        BasedataEdit receiveWay = this.getView().getControl("receiveway");
        receiveWay.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        String formId = args.getFormShowParameter().getFormId();
        if ("hcss_agentincomeproofbill".equals(formId)) {
            return;
        }
        FormShowParameter formShowParameter = args.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();

        // Only a new bill is prepared; opening in any other status skips the template check and
        // the custom parameters.
        if (OperationStatus.ADDNEW != status) {
            return;
        }

        // With no current person entry, the default 0L is used as person id and passed on to the
        // org lookup.
        Long personId = (Long) incomeProofBillService.getCurPersonInfo().getOrDefault("person", 0L);

        Long orgId = incomeProofBillService.getPersonFileOrgId(personId);

        // 根据组织获取方案
        DynamicObject[] tplArray = incomeProofTplService.getAuditAndEnableDataArrayByOrg(orgId);
        // The form only opens when exactly one template matches. A null array, zero templates or
        // several templates cancel the opening with a message.
        if (tplArray == null || tplArray.length != 1) {
            LOGGER.info("tpl size is not one,orgId is {}", orgId);
            args.setCancelMessage(
                    ResManager.loadKDString("无可用收入证明方案，无法申请。", "IncomeProofDetailPlugin_1", "swc-hcss-formplugin", new Object[] {}));
            args.setCancel(true);
            return;
        }

        formShowParameter.setCustomParam("person", personId);
        formShowParameter.setCustomParam("incometpl", tplArray[0].getLong("sourcevid"));
        formShowParameter.setCustomParam("org", orgId);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("hcss_agentincomeproofbill".equals(formId)) {
            return;
        }
        afterCreateNewDataInitData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Stops here when the inherited check already cancelled, so no preview or service check
        // runs on a cancelled operation.
        if (args.isCancel()) {
            return;
        }

        FormOperate source = (FormOperate) args.getSource();
        OperateOption option = source.getOption();
        String operateKey = source.getOperateKey();

        // 预览
        if ("previewprinttpl".equals(operateKey)) {
            previewIncomeProofBillPdf();
        } else if ("submit".equals(operateKey) || "save".equals(operateKey)) {
            // 保存 和 提交
            DynamicObject billBaseData = this.getModel().getDataEntity();
            BaseResult<?> baseResult = incomeProofBillService.decorator(operateKey)
                    .beforeOperation(billBaseData, option, this);
            // On failure the operation is cancelled. The result goes to dealOperationResult with a
            // ConfirmCallBackListener keyed by the operation key, so any confirmation reply comes
            // back tagged save or submit.
            if (!baseResult.isSuccess()) {
                args.setCancel(true);
                FormHandle handle = (FormHandle) this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                handle.dealOperationResult(this.getView(), baseResult,
                        new ConfirmCallBackListener(operateKey, this));
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("hcss_agentincomeproofbill".equals(formId)) {
            return;
        }
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // F7 filtering on the agent form is left to AgentIncomeProofBillPlugin, which calls the
        // inherited beforeF7Select itself.
        if ("hcss_agentincomeproofbill".equals(formId)) {
            return;
        }
        super.beforeF7Select(beforeF7SelectEvent);
    }

}
