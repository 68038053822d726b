/*
 * Handles the income proof template list, including a two-step confirmation for enable, audit,
 * unaudit and disable. Unless the option carries ignoreFlag 1, beforeDoOperation runs the
 * service's check for the operation on the selected rows. A failure cancels the operation and
 * either shows an error or, for a tip result, asks for confirmation with the operation key as
 * callback id. confirmCallBack answers Yes by invoking the same operation again with ignoreFlag 1,
 * so the repeated call skips the check.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.AppliyReasonService;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.business.web.incometpl.TplBaseOperation;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssListPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Title: IncomeProofTplList
 * @Description: 收入证明方案
 */
public class IncomeProofTplList extends AbstractHcssListPlugin implements IncomeProofTplCommon {

    private IncomeProofTplService incomeProofTplService = DomainFactory.getInstance(IncomeProofTplService.class);

    private AppliyReasonService appliyReasonService = DomainFactory.getInstance(AppliyReasonService.class);

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        commonFilterColumns.forEach(filterColumn -> {
            String fieldName = filterColumn.getFieldName();
            // 列表过滤项：组织默认值置空
            if ("org.name".equals(fieldName)) {
                // An empty default leaves the org filter column without a preselected org.
                filterColumn.setDefaultValue("");

            }
        });

    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        // 流程申请原因字段过滤
        if ("reason.fbasedataid.name".equals(fieldName)) {
            // The apply-reason picker in the filter panel is narrowed by the data-rule view filter
            // from AppliyReasonService.
            filters.add(appliyReasonService.getDataRuleViewFilter());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 默认隐藏 tbl_auditconfirmchange
        this.getView().setVisible(Boolean.FALSE, "tbl_auditconfirmchange");

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        // 启用， 审核 ，反审核， 禁用 这四个操作 都需要操作前校验
        switch (formOp) {
            case "enable":
            case "audit":
            case "unaudit":
            case "disable":
                OperateOption option = source.getOption();
                String ignoreValue = option.getVariableValue("ignoreFlag", "");
                // confirmCallBack sets ignoreFlag 1 after the user has confirmed. The check is
                // skipped so the confirmed operation is not rejected a second time.
                if (SWCStringUtils.equals("1", ignoreValue)) {
                    return;
                }
                ListSelectedRowCollection listSelectedData = ((ListView) this.getView()).getSelectedRows();
                TplBaseOperation operation = incomeProofTplService.decorator(formOp);
                BaseResult<?> baseResult = operation.beforeOperation(listSelectedData);
                if (!baseResult.isSuccess()) {
                    args.setCancel(true);
                    String message = baseResult.getMessage();
                    // A tip result can be overridden by the user, so it opens a second
                    // confirmation. Any other failure only shows its message, and the operation
                    // stays cancelled.
                    if (baseResult.isTip()) {
                        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                        viewHandle.showSecondConfirm(this.getView(), message,
                                new ConfirmCallBackListener(formOp, this), null);
                    } else {
                        this.getView().showErrorNotification(message);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String key = messageBoxClosedEvent.getCallBackId();
        switch (key) {
            case "enable":
            case "audit":
            case "unaudit":
            case "disable":
                // Example: audit fails its check with a tip and the user clicks Yes. Audit is then
                // invoked again with ignoreFlag 1, which beforeDoOperation lets through without
                // calling beforeOperation. Any other answer leaves the operation cancelled.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("ignoreFlag", "1");
                    this.getView().invokeOperation(key, option);
                }
                break;
            default:
                break;
        }
    }

}
