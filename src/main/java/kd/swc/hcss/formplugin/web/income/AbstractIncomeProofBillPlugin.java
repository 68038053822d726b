/*
 * Form plugin for income-proof bills. It limits F7 lookups for reason, print template and receive
 * way to what the bill's income-proof template allows. It also drives field values and the enable,
 * visible and mandatory states through a field-control graph from IncomeProofBillService. On load,
 * only those states are applied from the applyreason root; on later edits of the listed fields,
 * values are written as well. After bind and after operations it also refreshes the
 * processed-attachment panel and the right panel of the split container from the bill and audit
 * status.
 */
package kd.swc.hcss.formplugin.web.income;

import com.google.common.graph.MutableGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.model.income.IncomeBillControlDTO;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;
import kd.swc.hsbp.business.tab.UpdateTabNameHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AbstractIncomeProofBillPlugin extends AbstractHcssBaseFormPlugin
        implements IncomeProofCommon, BeforeF7SelectListener {
    /**
     * Both services are fetched once for each plugin instance and shared by all its handlers.
     */
    protected IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);
    protected IncomeProofTplService incomeProofTplService = DomainFactory.getInstance(IncomeProofTplService.class);

    public void afterLoadData(EventObject e) {
        this.afterLoadDataInitData();
        UpdateTabNameHelper.updateTabName(this.getView(), "billno");
        // The flag is reset last, so nothing done while loading counts as a user change.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setAttachmentHandle();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Both handlers run for every operation; each one checks its own operation key.
        this.submitAfterDoOperation(afterDoOperationEventArgs);
        this.unsubmitAfterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first entry of the change set is used.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        DynamicObject billData = this.getModel().getDataEntity();
        // Only these six fields feed the control graph; edits to any other field leave the other
        // fields' states as they are.
        if ("applyreason".equals(name) || "printtpl".equals(name) ||
                "isuploadtpl".equals(name) || "issuetype".equals(name) ||
                "econtpl".equals(name) || "receiveway".equals(name)) {
            MutableGraph<IncomeBillControlDTO> fieldControlGraph = incomeProofBillService.getFieldControlGraph();
            IncomeBillControlDTO changeField = new IncomeBillControlDTO(name);
            changeField.setValue(newValue);
            // A LinkedHashMap keeps the results in the order the service adds them, and
            // setFieldValue then applies them in that order.
            Map<String, IncomeBillControlDTO> resultMap = new LinkedHashMap<>(16);
            incomeProofBillService.fieldPropertyChanged(changeField, billData, fieldControlGraph, resultMap);
            List<IncomeBillControlDTO> controlList = new ArrayList<>(resultMap.values());
            // true means new values are written into edit fields as well as the states, unlike at
            // load time.
            this.setFieldValue(controlList, true);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 在基础字段上，配置过滤条件
        String key = beforeF7SelectEvent.getProperty().getName();
        DynamicObject billData = this.getModel().getDataEntity();
        // A reason can only be picked once an employee is set; otherwise the lookup is cancelled
        // with a tip.
        if ("applyreason".equals(key)) {
            DynamicObject employee = billData.getDynamicObject("employee");
            if (employee == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择代申请员工。",
                                "AgentIncomeProofBillPlugin_0", "swc-hcss-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // 只可选择收入证明方案中配置的证明用途
            DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
            // The allowed ids come from the template's reason multi-select entries, so the lookup
            // shows only reasons the template configures.
            Set<Long> reasonIdSet = incomeTpl.getDynamicObjectCollection("reason")
                    .stream().map(data -> data.getLong("fbasedataid.id")).collect(Collectors.toSet());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", reasonIdSet));
        } else if ("printtpl".equals(key)) {
            this.printTplBeforeF7Select(beforeF7SelectEvent, billData);
        } else if ("receiveway".equals(key)) {
            DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in",
                    incomeProofTplService.getReceiveWayIds(incomeTpl)));
        }
    }

    /**
     * A null flag leaves the field in neither list, so its current state is left as it is. true
     * adds the key to can and false adds it to disCan.
     */
    private void setControlList(Boolean isCan, List<String> can, List<String> disCan, String fieldKey) {
        if (isCan == null) {
            return;
        }
        if (isCan) {
            can.add(fieldKey);
        } else {
            disCan.add(fieldKey);
        }
    }

    /**
     * Each DTO is handled by the type of its control. An edit field gets its value only when
     * isNeedSetValue is true. A label gets its text whenever the value is non-null. For an
     * attachment panel, a null or false value clears the attachments. The three flags are then
     * sorted into lists, and each list is applied in one batch after the loop.
     */
    private void setFieldValue(List<IncomeBillControlDTO> controlList, boolean isNeedSetValue) {
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // 可以输入的字段集合
        List<String> enable = new ArrayList<>(10);
        // 不可以输入的字段集合
        List<String> disEnable = new ArrayList<>(10);
        // 可见控件集合
        List<String> show = new ArrayList<>(10);
        // 不可见控件集合
        List<String> hide = new ArrayList<>(10);
        // 必填集合
        List<String> must = new ArrayList<>(10);
        // 非必填集合
        List<String> notMust = new ArrayList<>(10);
        for (IncomeBillControlDTO controlDTO : controlList) {
            String fieldKey = controlDTO.getFieldKey();
            Control control = this.getView().getControl(fieldKey);
            if (control instanceof FieldEdit) {
                // 显示值
                if (isNeedSetValue) {
                    handle.setValue(this.getView(), fieldKey, controlDTO.getValue(), false);
                }
            } else if (control instanceof Label) {
                // 文本
                if (controlDTO.getValue() != null) {
                    handle.setLabValue(this.getView(), fieldKey, String.valueOf(controlDTO.getValue()));
                }
            } else if (control instanceof AttachmentPanel) {
                // 附件面板
                if (controlDTO.getValue() == null || !(Boolean) controlDTO.getValue()) {
                    // 值为空或为否时，清空附件数据
                    AttachmentPanel attachment = this.getView().getControl("attachmentpanel");
                    List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
                    attachmentData.forEach(attachment::remove);
                }
            }
            Boolean isEnable = controlDTO.getEnable();
            Boolean isVisible = controlDTO.getVisible();
            Boolean isMust = controlDTO.getMust();
            // Example: enable true, visible null, must false puts the key in enable and notMust
            // and leaves its visibility untouched.
            setControlList(isEnable, enable, disEnable, fieldKey);
            setControlList(isVisible, show, hide, fieldKey);
            setControlList(isMust, must, notMust, fieldKey);
        }
        // Enable lists go before disable lists, shown before hidden and mandatory before optional,
        // so a key in both lists of a pair (possible only if it appears twice in controlList) ends
        // in the second state.
        handle.setEnable(this.getView(), enable, true);
        handle.setEnable(this.getView(), disEnable, false);
        handle.setVisible(this.getView(), show, true);
        handle.setVisible(this.getView(), hide, false);
        // 必填控制
        handle.setMustInput(this.getView(), must, true);
        handle.setMustInput(this.getView(), notMust, false);
    }

    private void afterLoadDataInitData() {
        DynamicObject dataBill = this.getModel().getDataEntity();
        this.setPersonInfo(dataBill);
        this.setIncomeInfoVisible();
        // The missing-template tip is shown only when the bill uses a print template rather than
        // an uploaded one.
        if (!dataBill.getBoolean("isuploadtpl")) {
            DynamicObject printTpl = dataBill.getDynamicObject("printtpl");
            if (printTpl == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("打印模板已被删除，请联系系统管理员。",
                                "IncomeProofBillPlugin_0", "swc-hcss-formplugin", new Object[0]));
            }
        }
        MutableGraph<IncomeBillControlDTO> fieldControlGraph = incomeProofBillService.getFieldControlGraph();
        // Load-time initialisation starts the graph walk from applyreason, with no new value set.
        IncomeBillControlDTO changeField = new IncomeBillControlDTO("applyreason");
        Map<String, IncomeBillControlDTO> resultMap = new LinkedHashMap<>(16);
        incomeProofBillService.fieldInitData(changeField, dataBill, fieldControlGraph, resultMap);
        List<IncomeBillControlDTO> controlList = new ArrayList<>(resultMap.values());
        this.setFieldValue(controlList, false);
    }

    protected void setPersonInfo(DynamicObject dataBill) {
        IFormView view = this.getView();
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // The portrait is set without marking a change, and the changed flag is reset again in
        // case the handle marks one anyway.
        handle.setValueNotChanged(view, "headsculpture", dataBill.getString("person.headsculpture"));
        this.getModel().setDataChanged(false);
        this.setNotVisible(handle);
    }

    protected void setIncomeInfoVisible() {
        List<String> hideKey = new ArrayList<>(10);
        // With a businessKey, income info shows only when isshowincomeinfo is exactly "1". Without
        // one it is always hidden, and the split panel is updated from the audit status.
        String bizKey = (String) this.getView().getFormShowParameter().getCustomParam("businessKey");
        if (!SWCStringUtils.isEmpty(bizKey)) {
            String isShowIncome = (String) this.getView().getFormShowParameter()
                    .getCustomParam("isshowincomeinfo");
            if (!"1".equals(isShowIncome)) {
                hideKey.add("incomeinfo");
            }
        } else {
            hideKey.add("incomeinfo");
            this.setSplitContainerVisible();
        }
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setVisible(this.getView(), hideKey, false);
    }

    protected void setNotVisible(IViewHandle viewHandle) {
        DynamicObject dataBill = this.getModel().getDataEntity();
        // Each field is shown together with its icon only when the bill has a value for it; the
        // phone pair needs a non-empty contact phone.
        viewHandle.setVisible(this.getView(), Arrays.asList("vectorposition", "position"),
                dataBill.getDynamicObject("position") != null);
        viewHandle.setVisible(this.getView(), Arrays.asList("vectorapadminorg", "adminorg"),
                dataBill.getDynamicObject("adminorg") != null);
        viewHandle.setVisible(this.getView(), Arrays.asList("vectorapcompany", "company"),
                dataBill.getDynamicObject("company") != null);
        viewHandle.setVisible(this.getView(), Arrays.asList("vectorapphone", "phone"),
                SWCStringUtils.isNotEmpty(dataBill.getString("percontact.phone")));
    }

    protected void printTplBeforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, DynamicObject billData) {
        DynamicObject applyReason = billData.getDynamicObject("applyreason");
        // A print template can only be picked after a reason; otherwise the lookup is cancelled
        // with a tip.
        if (applyReason == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择证明用途。",
                            "IncomeProofDetailPlugin_0", "swc-hcss-formplugin", new Object[0]));
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        Set<String> printIdSet = new HashSet<>(16);
        DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
        // 过滤当前证明用途下拥有的模板
        incomeTpl.getDynamicObjectCollection("entryentity").forEach(entry -> {
            DynamicObjectCollection reasonMul = entry.getDynamicObjectCollection("mulreasonentry");
            for (DynamicObject reason : reasonMul) {
                if (applyReason.getLong("id") == reason.getLong("fbasedataid.id")) {
                    printIdSet.add(entry.getString("printtpl.id"));
                    break;
                }
            }
        });
        beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", printIdSet));
    }

    /**
     * Sets up a new bill from the show parameters person, org and incometpl. It fills the person
     * fields and the template and org without marking a change, and first hides the print, tip,
     * issue and receive controls. It stops with a message when no template ends up on the bill.
     */
    protected void afterCreateNewDataInitData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        Long personId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("person"));
        Long orgId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("org"));
        Long incomeTplId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("incometpl"));
        Map<String, Object> personInfoMap = incomeProofBillService.getPersonInfoMap(personId);
        viewHandle.setMultiValue(this.getView(), personInfoMap, false);
        viewHandle.setValueNotChanged(this.getView(), "incometpl", incomeTplId);
        viewHandle.setValueNotChanged(this.getView(), "org", orgId);
        //  进入页面首先隐藏控制信息
        viewHandle.setVisible(this.getView(),
                Arrays.asList("vectorprinttpl", "flextips", "issueinfotipsflex", "issuetype",
                        "issuenum", "receiveway", "mailinginfo"), false);
        DynamicObject dataBill = this.getModel().getDataEntity();
        DynamicObject incomeTpl = dataBill.getDynamicObject("incometpl");
        // 没有可用的收入证明方案，界面提示，不允许申请
        if (incomeTpl == null) {
            this.getView().showMessage(ResManager.loadKDString("无可用收入证明方案，无法申请。",
                    "IncomeProofDetailPlugin_1", "swc-hcss-formplugin", new Object[0]));
            return;
        }
        // The attachment panel is hidden in both branches; the upload switch is shown only when
        // the template allows uploaded templates.
        if (!incomeTpl.getBoolean("isuploadtpl")) {
            viewHandle.setVisible(this.getView(), Arrays.asList("isuploadtpl", "attachmentpanel"), false);
        } else {
            viewHandle.setVisible(this.getView(), Collections.singletonList("attachmentpanel"), false);
            viewHandle.setVisible(this.getView(), Collections.singletonList("isuploadtpl"), true);
        }
        viewHandle.setValueNotChanged(this.getView(), "headsculpture", dataBill.getString("person.headsculpture"));
        this.setNotVisible(viewHandle);
        this.setIncomeInfoVisible();
    }

    private void setAttachmentHandle() {
        DynamicObject dataBill = this.getModel().getDataEntity();
        long billId = dataBill.getLong("id");
        FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // The processed-attachment panel is hidden first, so it stays hidden unless every
        // condition below holds.
        viewHandle.setVisible(this.getView(), Collections.singletonList("attachmentpanelhandle"), false);
        String billStatus = dataBill.getString("billstatus");
        // It is shown only for a bill in status C with the electronic issue type, and only when
        // the service returns at least one attachment, which is then bound to the panel.
        if ("C".equals(billStatus)) {
            if (IncomeProofTplCommon.ISSUETYPE_ELEC.equals(dataBill.getString("issuetype"))) {
                List<Map<String, Object>> dealAttachmentData = incomeProofBillService.getDealAttachmentData(billId);
                if (!dealAttachmentData.isEmpty()) {
                    viewHandle.setVisible(this.getView(), Collections.singletonList("attachmentpanelhandle"), true);
                    AttachmentPanel attachment = this.getView().getControl("attachmentpanelhandle");
                    attachment.bindData(dealAttachmentData);
                }
            }
        }

    }

    private void setSplitContainerVisible() {
        SplitContainer splitContainer = this.getControl("splitcontainerap");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String auditStatus = dataEntity.getString("auditstatus");
        // The right panel is hidden when the audit status is "A" in any case, and shown otherwise.
        splitContainer.hidePanel(SplitDirection.right, "A".equalsIgnoreCase(auditStatus));
    }

    protected void previewIncomeProofBillPdf() {
        DynamicObject billBaseData = this.getModel().getDataEntity();
        String printTplId = billBaseData.getString("printtpl.id");
        // An empty print template id means the template is gone, so no preview is opened and a tip
        // is shown instead.
        if (SWCStringUtils.isEmpty(printTplId)) {
            this.getView().showTipNotification(ResManager.loadKDString("打印模板已被删除，请联系系统管理员。",
                    "IncomeProofBillPlugin_0", "swc-hcss-formplugin", new Object[0]));
            return;
        }
        // The view opens the URL the service builds from the bill id and the print template id.
        this.getView().openUrl(incomeProofBillService.previewIncomeProofBillPdf(billBaseData.getLong("id"), printTplId));
    }

    protected void submitAfterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if ("submit".equals(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // Only a successful submit hides the tip areas and re-checks the split panel.
            if (null != operationResult && operationResult.isSuccess()) {
                FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
                viewHandle.setVisible(this.getView(), Arrays.asList("flextips", "issueinfotipsflex"), false);
                this.setSplitContainerVisible();
            }
        }
        // Runs after every operation, not just submit, so the processed-attachment panel follows
        // the bill's current status.
        this.setAttachmentHandle();
    }

    private void unsubmitAfterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if ("unsubmit".equals(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // A successful unsubmit re-checks the split panel against the new audit status.
            if (null != operationResult && operationResult.isSuccess()) {
                this.setSplitContainerVisible();
            }
        }
    }
}
