/*
 * Customizes the in-progress list of income-proof bills. It hides bills with an empty dealstatus,
 * trims the billstatus filter options, pins key columns, presets the dealstatus filter from the
 * opener's custom parameter and restricts the apply-reason picker with a data rule. Operations in
 * OP_LIST first pass through the service's per-operation decorator, whose beforeOperation can
 * cancel them or return data used to open the issue log or the workflow chart. After operations in
 * OP_REFRESH_LIST that have successful rows, afterOperation drives a print preview or downloads,
 * and the list then refreshes. Resign is invoked again from the hcss_dealresign close callback
 * with ignoreFlag 1, which skips the decorator step.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.AppliyReasonService;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.business.web.income.billop.BaseOperation;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssListPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 在途处理所-在途tab-List
 */
public class IncomeProofBillDealList extends AbstractHcssListPlugin implements IncomeProofCommon {

    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);
    private AppliyReasonService appliyReasonService = DomainFactory.getInstance(AppliyReasonService.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        // Bills whose dealstatus is empty are left out of the list; the billno link treats such
        // bills as withdrawn.
        e.addCustomQFilter(new QFilter("dealstatus", "!=", ""));
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        // Only the billstatus filter's combo items are pruned, before the superclass handles the
        // event.
        if ("billstatus".equals(args.getListFieldKey())) {
            // 单据状态过滤项中移除A、B、G三种状态
            args.getComboItems().removeIf(valueMapItem -> "A".equals(valueMapItem.getValue())
                    || "B".equals(valueMapItem.getValue())
                    || "G".equals(valueMapItem.getValue()));
        }
        super.listColumnCompareTypesSet(args);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // These columns stay fixed while the rest of the grid scrolls.
        getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setFixed(getView(), args.getListColumns(),
                Arrays.asList("billno", "person.name",
                        "person.number", "billstatus", "dealstatus"));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        if ("printnum".equals(colKey)) {
            // The link's default action is cancelled up front, so it never runs even when the
            // check below fails; printnum instead uses the same viewissuelog decorator as the
            // toolbar operation.
            args.setCancel(true);
            ListSelectedRowCollection selectedRowCollection = new ListSelectedRowCollection();
            // Only the row under the link is passed, not the whole selection.
            selectedRowCollection.add(((ListView) getView()).getCurrentSelectedRowInfo());
            OperateOption option = OperateOption.create();
            BaseResult<?> baseResult = incomeProofBillService.decorator("viewissuelog")
                    .beforeOperation(selectedRowCollection, option, this);
            if (!baseResult.isSuccess()) {
                args.setCancel(true);
                getView().showErrorNotification(baseResult.getMessage());
                return;
            }
            // On success the decorator's data is the QFilter selecting that bill's issue records.
            QFilter filter = (QFilter) baseResult.getData();
            //打开签发记录列表
            openIssueLogList(filter);
        } else if ("billno".equals(colKey)) {
            // 当前单据dealstatus的值为空时，取消打开详情
            ListSelectedRow selectedRowInfo = ((ListView) getView()).getCurrentSelectedRowInfo();
            // The status is read again from storage rather than from the grid row; if no bill is
            // found, the link opens as usual.
            DynamicObject bill = (incomeProofBillService.queryIncomeProofBill("dealstatus",
                    (Long) selectedRowInfo.getPrimaryKeyValue()));
            if (bill != null) {
                String dealStatus = bill.getString("dealstatus");
                if (SWCStringUtils.isEmpty(dealStatus)) {
                    // 单据已被撤回，无法查看详情。
                    args.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("单据已被撤回，无法查看详情。", "IncomeProofBillDealList_0", "swc-hcss-formplugin", new Object[0]));
                }
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // IncomeDealCardPlugin supplies this parameter as the clicked tab's status codes; when the
        // list is opened without it, the dealstatus filter keeps its own default.
        List<String> dealStatusList = (List<String>) parameter.getCustomParam("dealstatus");
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        commonFilterColumns.forEach(filterColumn -> {
            String fieldName = filterColumn.getFieldName();
            if (dealStatusList != null && "dealstatus".equals(fieldName)) {
                // 设置处理所状态的默认值
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                commonFilterColumn.setDefaultValues(dealStatusList.toArray());
            }
            if ("org.name".equals(fieldName)) {
                // The org.name filter always starts empty, replacing any configured default.
                filterColumn.setDefaultValue("");
            }
        });
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        if ("applyreason.name".equals(fieldName)) {
            // The apply-reason picker is limited by the service's data-rule view filter.
            filters.add(appliyReasonService.getDataRuleViewFilter());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        OperateOption option = source.getOption();
        String formOp = source.getOperateKey();
        if (OP_LIST.contains(formOp)) {
            String ignoreValue = option.getVariableValue("ignoreFlag", "");
            // ignoreFlag 1 is set when closedCallBack invokes resign again; such runs skip the
            // decorator and proceed as they are.
            if (SWCStringUtils.equals("1", ignoreValue)) {
                return;
            }
            ListSelectedRowCollection listSelectedData = ((ListView) getView()).getSelectedRows();
            BaseOperation decorator = incomeProofBillService.decorator(formOp);
            // 操作执行前回调函数进行处理
            BaseResult<?> baseResult = decorator.beforeOperation(listSelectedData, option, this);
            if (!baseResult.isSuccess()) {
                args.setCancel(true);
                FormHandle handle = (FormHandle) getViewHandle(HandleTypeEnum.FORM_HANDLE);
                // The failing result goes to the form handle with a confirm listener named after
                // the operation, so any answer returns to this plugin under that key.
                handle.dealOperationResult(getView(), baseResult, new ConfirmCallBackListener(formOp, this));
                return;
            }
            // viewissuelog opens the issue-log list here but is not cancelled, so the operation
            // still runs afterwards.
            if ("viewissuelog".equals(formOp)) {
                // 查看签发记录，页面直接返回Filter
                QFilter filter = (QFilter) baseResult.getData();
                openIssueLogList(filter);
            }
            if ("viewflowchart".equals(formOp)) {
                // 查看流程图，页面直接返回json.getString("datasource")(FormID),json.getLong("id")(BillId)
                JSONObject json = (JSONObject) baseResult.getData();
                // viewflowchart is cancelled because opening the flowchart for the returned form
                // id and bill id is all it needs to do.
                args.setCancel(true);
                WorkflowServiceHelper.viewFlowchartWithEntityNumber(getView().getPageId(),
                        json.getString("datasource"), json.getLong("id"));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (OP_REFRESH_LIST.contains(operateKey)) {
            // Resign refreshes at once even when no row succeeded; when rows did succeed, a second
            // refresh follows at the end.
            if ("resign".equals(operateKey)) {
                getView().invokeOperation("refresh");
            }
            // With no successful rows, the after step, printing, downloads and the final refresh
            // are all skipped.
            if (!args.getOperationResult().getSuccessPkIds().isEmpty()) {
                BaseResult<?> baseResult = incomeProofBillService.decorator(operateKey).afterOperation(args);
                if (!baseResult.isSuccess()) {
                    getView().showErrorNotification(baseResult.getMessage());
                    return;
                }
                // For issued, the returned map of lists is turned into preview attachments under a
                // freshly obtained print task id, then opened in a print preview.
                if ("issued".equals(operateKey)) {
                    // 单据打印
                    Map<String, List<Object>> printBillMap = (Map<String, List<Object>>) baseResult.getData();
                    // 单据打印
                    String taskId = incomeProofBillService.getPreviewIncomeProofBillPdfTaskId();
                    List<PrtTaskResult.Attach> attachList = incomeProofBillService
                            .getPreviewIncomeProofBillPdfAttachList(taskId, printBillMap, getView().getPageId());
                    FormHandle handle = (FormHandle) getViewHandle(HandleTypeEnum.FORM_HANDLE);
                    handle.printPreview(getView(), taskId, attachList);
                }
                if ("downcustomatt".equals(operateKey)) {
                    // 下载自定义附件集合
                    List<String> urlList = (List<String>) baseResult.getData();
                    // Each returned URL starts its own download.
                    urlList.forEach(url -> getView().download(url));
                }
                getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Only the hcss_dealresign callback is handled; a null return data does nothing, and the
        // unboxing of isOk assumes that key is present.
        if ("hcss_dealresign".equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            if (returnData != null) {
                boolean isOk = (boolean) returnData.get("isOk");
                if (isOk) {
                    OperateOption option = OperateOption.create();
                    // The returned lawentity travels as JSON in the option, and ignoreFlag 1 lets
                    // this second resign pass beforeDoOperation without the decorator check.
                    option.setVariableValue("lawentity", JSON.toJSONString(returnData.get("lawentity")));
                    option.setVariableValue("ignoreFlag", "1");
                    this.getView().invokeOperation("resign", option);
                }
            }
        }
    }

    /**
     * 打开签发记录列表
     *
     * @param filter 签发记录的过滤条件
     */
    private void openIssueLogList(QFilter filter) {
        //打开签发记录列表
        IViewHandle handle = getViewHandle(HandleTypeEnum.FORM_HANDLE);
        ListShowParameter parameter = new ListShowParameter();
        Map<String, Object> map = new HashMap<>(16);
        // 是否带过滤条件打开
        map.put("isSelect", filter != null);
        ListFilterParameter listFilterParameter = parameter.getListFilterParameter();
        listFilterParameter.setFilter(filter);
        // The handle fills the parameter for a new main tab with a close callback named after the
        // target form, and the view then shows it.
        handle.showForm(parameter, "hcss_issueprooflog", ShowType.MainNewTabPage,
                new CloseCallBack(this, "hcss_issueprooflog"), map);
        this.getView().showForm(parameter);
    }
}
