/*
 * Drives the mobile income-proof bill page, from opening a new application through editing,
 * submitting and viewing it. Opening a new bill first requires exactly one usable template for the
 * current person's organisation; afterCreateNewData then fills the person data. afterBindData
 * calls initData, which picks the edit or view layout from the bill status and sets buttons,
 * status panels and approval records. Field changes and issue-type label clicks run through the
 * service's field-control graph. setFieldValue turns the resulting DTOs into values, visibility,
 * enablement and required flags. The openflex/closeflex operations expand or collapse the optional
 * fields, and every operation rebinds both attachment panels.
 */
package kd.swc.hcss.formplugin.web.income.mobile;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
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

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.model.income.IncomeBillControlDTO;
import kd.swc.hcss.business.model.income.IncomeBillIssueTypeDTO;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssDyMobileFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Also acts as the F7 listener for the applyreason, printtpl and receiveway pickers, so
 * beforeF7Select narrows each picker to what the bill's template allows.
 */
public class IncomeProofDetailPlugin extends AbstractHcssDyMobileFormPlugin implements IncomeProofCommon, BeforeF7SelectListener{

    private static final Log log = LogFactory.getLog(IncomeProofDetailPlugin.class);

    private IncomeProofBillService incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);

    private IncomeProofTplService incomeProofTplService = DomainFactory.getInstance(IncomeProofTplService.class);

    /**
     * Buttons shown per bill status; setBtn shows the list for the current status and hides the
     * lists of every other key. Statuses with no entry show no buttons. The "" entry puts
     * attachmentpanelhandle into every other status's hide list.
     */
    private static final Map<String, List<String>> BUTTON_MAP = ImmutableMap.<String, List<String>>builder()
            .put("A", Arrays.asList("submit", "delete", "save"))
            .put("G", Arrays.asList("submit", "abandon", "save"))
            .put("D", Collections.singletonList("unsubmit"))
            .put("B", Collections.singletonList("unsubmit"))
            .put("", Collections.singletonList("attachmentpanelhandle"))
            .build();

    /**
     * Operation keys that only expand or collapse the optional field area; beforeDoOperation
     * handles them and returns before any save or submit logic.
     */
    private static final String OPEN = "openflex";
    private static final String CLOSE = "closeflex";
    private static final String FLEXDESC = "flexdesc";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only new bills need a template check; opening an existing bill skips it.
        if(OperationStatus.ADDNEW != status){
            return;
        }
        // Falls back to person id 0 when the current user has no "person" entry.
        Long personId = (Long) incomeProofBillService.getCurPersonInfo().getOrDefault("person", 0L);
        Long orgId = incomeProofBillService.getPersonFileOrgId(personId);
        DynamicObject[] tplArray = incomeProofTplService.getAuditAndEnableDataArrayByOrg(orgId);
        // Exactly one audited and enabled template must exist for the organisation. With zero or
        // several, opening is cancelled, because afterCreateNewData needs one template id. The
        // person, template (by its sourcevid) and org are passed on as custom parameters.
        if(tplArray != null && tplArray.length == 1){
            formShowParameter.setCustomParam("person", personId);
            formShowParameter.setCustomParam("incometpl", tplArray[0].getLong("sourcevid"));
            formShowParameter.setCustomParam("org", orgId);
            return;
        }
        log.info("tpl size is not one,orgId is {}", orgId);
        args.setCancelMessage(ResManager.loadKDString("无可用收入证明方案，无法申请。", "IncomeProofDetailPlugin_1" , "swc-hcss-formplugin" ));
        args.setCancel(true);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The three pickers share this plugin as their F7 listener; beforeF7Select tells them
        // apart by property name.
        BasedataEdit edit = this.getView().getControl("applyreason");
        edit.addBeforeF7SelectListener(this);

        BasedataEdit print = this.getView().getControl("printtpl");
        print.addBeforeF7SelectListener(this);

        BasedataEdit receiveWay = this.getView().getControl("receiveway");
        receiveWay.addBeforeF7SelectListener(this);

        // The two labels act as paper and electronic issue-type tiles; click turns a tap into an
        // issue-type change.
        this.addClickListeners("labelpage", "labelelec");
    }

    /**
     * 新增页面，设置数据
     * @param e 空事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        FieldsHandle viewHandle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // Reads the custom parameters that preOpenForm set, so this only works on a form opened in
        // ADDNEW status with exactly one template.
        Long personId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("person"));
        Long orgId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("org"));
        Long incomeTplId = HRJSONUtils.getLongValOfCustomParam(parameter.getCustomParam("incometpl"));
        Map<String, Object> personInfoMap = incomeProofBillService.getPersonInfoMap(personId);
        viewHandle.setMultiValue(this.getView(), personInfoMap, Boolean.FALSE);

        viewHandle.setValueNotChanged(this.getView(), "incometpl", incomeTplId);
        viewHandle.setValueNotChanged(this.getView(), "org", orgId);

        // A new bill starts in edit layout with the vector print template and tips hidden. The
        // issue-type, mailing and receive-way areas stay hidden until field changes reveal them
        // through the control graph.
        this.isEdit(Boolean.TRUE);
        viewHandle.setVisible(this.getView(), Arrays.asList("vectorprinttpl", "flextips"), Boolean.FALSE);
        DynamicObject incomeTpl = this.getModel().getDataEntity().getDynamicObject("incometpl");
        if (incomeTpl == null) {
            this.getView().showMessage(ResManager.loadKDString("无可用收入证明方案，无法申请。", "IncomeProofDetailPlugin_1" , "swc-hcss-formplugin" ));
            return;
        }
        // Without an uploaded-template option, both the upload switch and the attachment panel are
        // hidden. With it, only the panel is hidden until the switch is turned on.
        if (!incomeTpl.getBoolean("isuploadtpl")) {
            viewHandle.setVisible(this.getView(), Arrays.asList("isuploadtpl", "attachmentpanel"), Boolean.FALSE);
        } else {
            viewHandle.setVisible(this.getView(), Collections.singletonList("attachmentpanel"), Boolean.FALSE);
        }
        viewHandle.setVisible(this.getView(), Arrays
                .asList("issuetypeflex", "mailinginfo", "receiveway", "receivetips", "issuenum"), Boolean.FALSE);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        this.initData();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = event.getProperty().getName();
        DynamicObject billData = this.getModel().getDataEntity();
        if ("applyreason".equals(key)){
            DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
            // The reason picker is limited to the reasons listed in the bill's template; with no
            // template it offers none.
            Set<Long> reasonIdSet = incomeTpl == null ? Collections.emptySet() : incomeTpl.getDynamicObjectCollection("reason").stream()
                    .map(data -> data.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet());
            event.addCustomQFilter(new QFilter("id", "in", reasonIdSet));
        }else if("printtpl".equals(key)) {
            DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
            // An empty reason reads as id 0, so the print-template picker is cancelled until a
            // reason is chosen.
            Long reasonId = billData.getLong("applyreason.id");
            if(reasonId.equals(0L)){
                this.getView().showMessage(ResManager.loadKDString("请先选择证明用途。", "IncomeProofDetailPlugin_0" , "swc-hcss-formplugin" ));
                event.setCancel(true);
                return;
            }
            Set<String> printIdSet = new HashSet<>(16);
            // Keeps the print templates of template rows whose reason list holds the chosen
            // reason. For example, with reason 5, a row with reasons {3,5} and print P1 and a row
            // with {4} and print P2 give only P1. The break stops scanning a row after its first
            // match, and the set removes duplicates.
            incomeTpl.getDynamicObjectCollection("entryentity")
                    .forEach(entry -> {
                        DynamicObjectCollection reasonMul = entry.getDynamicObjectCollection("mulreasonentry");
                        for (DynamicObject reason : reasonMul) {
                            if(reasonId.equals(reason.getLong("fbasedataid.id"))){
                                printIdSet.add(entry.getString("printtpl.id"));
                                break;
                            }
                        }
                    });
            event.addCustomQFilter(new QFilter("id", "in", printIdSet));
        }else if("receiveway".equals(key)){
            DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
            // Receive ways are limited to those the template allows; with no template there are none.
            event.addCustomQFilter(new QFilter("id", "in", incomeTpl == null ? Collections.emptyList()
                    : incomeProofTplService.getReceiveWayIds(incomeTpl)));
        }
    }

    @Override
    public void click(EventObject event) {
        Control source = (Control) event.getSource();
        String key = source.getKey();
        // Tapping the tile of the type already selected changes nothing, because
        // setIssueType(String) returns early.
        if ("labelpage".equals(key)) {
            this.setIssueType(IncomeProofTplCommon.ISSUETYPE_PAPER);
        } else if ("labelelec".equals(key)){
            this.setIssueType(IncomeProofTplCommon.ISSUETYPE_ELEC);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        OperateOption option = source.getOption();
        String formOp = source.getOperateKey();
        // Expand and collapse only change visibility, so they return before the save/submit checks
        // below.
        if (OPEN.equals(formOp)){
            this.setFlexOpenOrClose(Boolean.TRUE);
            return;
        }
        if (CLOSE.equals(formOp)){
            this.setFlexOpenOrClose(Boolean.FALSE);
            return;
        }
        // Save and submit first run the service's operation-specific pre-check on the bill. A
        // failed check cancels the operation and hands the result to the form handle, with a
        // confirm callback keyed by the operation so a confirmation can resume it.
        if("submit".equals(formOp) || "save".equals(formOp)){
            DynamicObject billBaseData = this.getModel().getDataEntity();
            BaseResult<?> baseResult = incomeProofBillService.decorator(formOp).beforeOperation(billBaseData, option, this);
            if(!baseResult.isSuccess()){
                args.setCancel(true);
                FormHandle handle = (FormHandle) this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                handle.dealOperationResult(this.getView(), baseResult, new ConfirmCallBackListener(formOp, this));
            }
        }else if("previewprinttpl".equals(formOp)){
            DynamicObject billBaseData = this.getModel().getDataEntity();
            String printTplId = billBaseData.getString("printtpl.id");
            // An empty print template id means the template behind the bill no longer exists, so
            // the preview is skipped with a message.
            if (SWCStringUtils.isEmpty(printTplId) ) {
                this.getView().showMessage(ResManager.loadKDString("打印模板已被删除，请联系系统管理员。", "IncomeProofBillPlugin_0" , "swc-hcss-formplugin" ));
                return;
            }
            String printTplName = billBaseData.getString("printtpl.name");
            this.getView().previewAttachment(incomeProofBillService.getPreviewPrintTpl(printTplId, printTplName));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("submit".equals(operateKey)) {
            OperationResult result = args.getOperationResult();
            // On success, takes the first saved primary key and swaps the content area for the
            // perchflex placeholder. The success page opens into that placeholder and the model
            // reloads the stored bill. On failure, the bill number is handed back to the service
            // for reuse.
            if (result.isSuccess()) {
                Long billId = (Long) result.getSuccessPkIds().get(0);
                this.setFlex(Boolean.FALSE);
                this.openSubmitSuccessPage(billId);
                BillModel model = (BillModel)this.getView().getService(IDataModel.class);
                model.load(billId);
            } else {
                incomeProofBillService.recycleIncomeProofBillNumber(this.getModel().getDataEntity().getString("billno"));
            }
        }
        // After a successful mobile unsubmit or abandon, a refresh reloads the bill so initData
        // lays out the page for its new status.
        if ("unsubmitmob".equals(operateKey) || "abandonmob".equals(operateKey)) {
            OperationResult result = args.getOperationResult();
            if (result.isSuccess()) {
                this.getView().invokeOperation("refresh");
            }
        }
        // Runs after every operation, including expand and collapse, so both attachment panels
        // always show the bill's current attachments.
        DynamicObject billBaseData = this.getModel().getDataEntity();
        this.setAttachment(billBaseData.getLong("id"));
        this.setAttachmentHandle(billBaseData.getLong("id"));
    }

    /**
     * 字段改变拥有联动
     * @param e 事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change in the change set is used.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        DynamicObject billData = this.getModel().getDataEntity();
        // Only these six fields drive the control graph; changes to other fields have no linked
        // effects here.
        if ("applyreason".equals(name) || "printtpl".equals(name) || "isuploadtpl".equals(name)
                || "issuetype".equals(name) || "econtpl".equals(name) || "receiveway".equals(name)) {
            MutableGraph<IncomeBillControlDTO> fieldControlGraph = incomeProofBillService.getFieldControlGraph();
            IncomeBillControlDTO changeField = new IncomeBillControlDTO(name);
            changeField.setValue(newValue);
            // A LinkedHashMap keeps the DTOs in the order the service adds them, so setFieldValue
            // applies them in that order.
            Map<String, IncomeBillControlDTO> resultMap = new LinkedHashMap<>(16);
            incomeProofBillService.fieldPropertyChanged(changeField, billData, fieldControlGraph, resultMap);
            List<IncomeBillControlDTO> controlList = new ArrayList<>(resultMap.values());
            this.setFieldValue(controlList, true);
        }
    }

    /**
     * 设置控制属性
     * @param controlList 控制dto
     * @param isNeedSetValue 是否需要设置value
     */
    private void setFieldValue(List<IncomeBillControlDTO> controlList, boolean isNeedSetValue) {
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        List<String> enable = new ArrayList<>(10);
        List<String> disEnable = new ArrayList<>(10);
        List<String> show = new ArrayList<>(10);
        List<String> hide = new ArrayList<>(10);
        List<String> must = new ArrayList<>(10);
        List<String> notMust = new ArrayList<>(10);
        for (IncomeBillControlDTO controlDTO : controlList) {
            String fieldKey = controlDTO.getFieldKey();
            Control control = this.getView().getControl(fieldKey);
            if (control instanceof FieldEdit) {
                // The issue type is shown as tiles, not as the field itself, so the tiles are
                // refreshed as well as the value.
                if ("issuetype".equals(fieldKey)) {
                    this.setIssueType(controlDTO);
                }
                if (isNeedSetValue) {
                    handle.setValue(this.getView(), fieldKey, controlDTO.getValue(), Boolean.FALSE);
                }
            } else if (control instanceof Label) {
                // String.valueOf turns a null value into the text "null".
                handle.setLabValue(this.getView(), fieldKey, String.valueOf(controlDTO.getValue()));
            } else if (control instanceof AttachmentPanel) {
                // A null or false value, meaning no uploaded template, removes every attachment
                // already on attachmentpanel, whatever the DTO's own key.
                if (controlDTO.getValue() == null || !(Boolean)controlDTO.getValue()) {
                    AttachmentPanel attachment = this.getView().getControl("attachmentpanel");
                    List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
                    attachmentData.forEach(attachment::remove);
                }
            }
            // A null flag leaves that property untouched (see setControlList), so a DTO can change
            // visibility without changing enablement or required state.
            Boolean isEnable = controlDTO.getEnable();
            Boolean isVisible = controlDTO.getVisible();
            Boolean isMust = controlDTO.getMust();
            this.setControlList(isEnable, enable, disEnable, fieldKey);
            this.setControlList(isVisible, show, hide, fieldKey);
            this.setControlList(isMust, must, notMust, fieldKey);
        }
        handle.setEnable(this.getView(), enable, Boolean.TRUE);
        handle.setEnable(this.getView(), disEnable, Boolean.FALSE);
        handle.setVisible(this.getView(), show, Boolean.TRUE);
        handle.setVisible(this.getView(), hide, Boolean.FALSE);
        handle.setMustInput(this.getView(), must, Boolean.TRUE);
        handle.setMustInput(this.getView(), notMust, Boolean.FALSE);
    }

    /**
     * 设置控制属性的List
     * @param isCan 是否
     * @param can List
     * @param disCan List
     * @param fieldKey fieldKey
     */
    private void setControlList(Boolean isCan, List<String> can, List<String> disCan, String fieldKey) {
        if(isCan == null){
            return;
        }
        if(isCan){
            can.add(fieldKey);
        } else {
            disCan.add(fieldKey);
        }
    }

    /**
     * 初始化事件
     */
    private void initData() {
        DynamicObject billData = this.getModel().getDataEntity();
        Long billId = billData.getLong("id");
        String billStatus = billData.getString("billstatus");
        IFormView view = this.getView();
        this.setBtn(billData);
        this.setFlex(Boolean.TRUE);
        // Only a saved bill without an uploaded template needs a print template, so a missing one
        // gets a warning.
        if(billId != 0 && !billData.getBoolean("isuploadtpl") && billData.getDynamicObject("printtpl") == null){
            view.showMessage(ResManager.loadKDString("打印模板已被删除，请联系系统管理员。", "IncomeProofBillPlugin_0" , "swc-hcss-formplugin" ));
        }
        if(!"A".equals(billStatus) && !"G".equals(billStatus)){ // 除A、G状态外，其他为查看
            this.isEdit(Boolean.FALSE);
            this.setBillStatus(billData);
            this.setFlexOpenOrClose(Boolean.FALSE);
            this.setApprovalRecord(billData.getString("id"));
            this.setAttachment(billData.getLong("id"));
        } else {
            this.isEdit(Boolean.TRUE);

            // New bills (id 0) were already laid out in afterCreateNewData. Saved editable bills
            // replay the control graph from applyreason to restore visibility, enablement and
            // required flags without changing stored values.
            if(billId != 0){
                DynamicObject incomeTpl = billData.getDynamicObject("incometpl");
                if (incomeTpl == null) {
                    view.showMessage(ResManager.loadKDString("无可用收入证明方案，无法申请。", "IncomeProofDetailPlugin_1" , "swc-hcss-formplugin" ));
                    return;
                }
                MutableGraph<IncomeBillControlDTO> fieldControlGraph = incomeProofBillService.getFieldControlGraph();
                IncomeBillControlDTO changeField = new IncomeBillControlDTO("applyreason");
                Map<String, IncomeBillControlDTO> resultMap = new LinkedHashMap<>(16);
                incomeProofBillService.fieldInitData(changeField, billData, fieldControlGraph, resultMap);
                List<IncomeBillControlDTO> controlList = new ArrayList<>(resultMap.values());
                this.setFieldValue(controlList, false);
            }
        }
    }

    /**
     * 适配不同终端
     * @param isEdit 是否是编辑状态
     */
    private void isEdit(Boolean isEdit) {
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setVisible(this.getView(), Collections.singletonList("modifyflex"), isEdit);
        viewHandle.setVisible(this.getView(), Collections.singletonList("viewflex"), !isEdit);
    }

    /**
     * 审批记录
     */
    private void setApprovalRecord(String billId) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String bizKey = (String) formShowParameter.getCustomParam("businessKey");
        String type = (String) formShowParameter.getCustomParam("type");
        // Approval records show when the page is not opened with a businessKey, or when it is
        // opened with type "handled". This reduces to: businessKey empty or type "handled".
        Boolean isShow = SWCStringUtils.isEmpty(bizKey) ||
                (SWCStringUtils.isNotEmpty(bizKey) && "handled".equals(type));

        FieldsHandle handle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setVisible(this.getView(), Arrays.asList("approvaltitle", "approvalflex"), isShow);
        if(isShow){
            handle.approvalRecordHideChat(this.getView(), "approvalrecordap", billId);
        }
    }

    /**
     * Binds the bill's own attachments, looked up under entity hcss_incomeproofbill, to
     * attachmentpanelap.
     */
    private void setAttachment(Long billId) {
        AttachmentPanel attachment = this.getView().getControl("attachmentpanelap");
        attachment.bindData(incomeProofBillService.getAttachmentData("hcss_incomeproofbill", billId));
    }

    /**
     * 作业附件框绑定数据
     * @param billId 单据id
     */
    private void setAttachmentHandle(Long billId) {
        // Binds the attachments from handling the bill, which setBtn also uses to decide whether
        // this panel is shown.
        AttachmentPanel attachment = this.getView().getControl("attachmentpanelhandle");
        attachment.bindData(incomeProofBillService.getDealAttachmentData(billId));
    }

    /**
     * Hides the flex rows that do not apply to the bill's state and removes them from showList,
     * which the caller shows afterwards. The print template row goes when a template is uploaded;
     * otherwise the upload rows go. Electronic issue hides count and receive way. Any receive way
     * other than mail hides the three recipient rows. Also fills the address label.
     */
    private void setFiledVisible(DynamicObject billData, List<String> showList) {
        boolean isUpload = billData.getBoolean("isuploadtpl");
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        List<String> hideFiledList = new ArrayList<>(10);
        if(isUpload){
            hideFiledList.add("flexprinttpl");
        }else {
            hideFiledList.add("flexisuploadtpl");
            hideFiledList.add("flexattachmentpanel");
        }
        String issueType = billData.getString("issuetype");
        if(IncomeProofTplCommon.ISSUETYPE_ELEC.equals(issueType)){
            hideFiledList.add("flexissuenum");
            hideFiledList.add("flexreceiveway");
        }
        Long receiveWayId = billData.getLong("receiveway.id");
        if (!receiveWayId.equals(RECEIVEWAY_MAIL)) {
            hideFiledList.add("flexrecipient");
            hideFiledList.add("flexrecipientphone");
            hideFiledList.add("flexrecipientaddress");
        }
        showList.removeAll(hideFiledList);
        viewHandle.setVisible(this.getView(), hideFiledList, Boolean.FALSE);
        viewHandle.setLabValue(this.getView(), "recipientaddresslab",
                billData.getString("recipientaddress.name"));
    }

    /**
     * 根据单据状态显示对应面板
     * @param billData model
     */
    private void setBillStatus(DynamicObject billData) {
        String billStatus = billData.getString("billstatus");
        // Works on a copy so the shared status list is not changed. Every other status's panel,
        // keyed by its lowercased code, is hidden and the current one shown. For example, status
        // "C" hides the other panels and shows "c".
        List<String> statusList = new ArrayList<>(BILLSTATUSLIST);
        statusList.remove(billStatus);
        List<String> labList = statusList.stream().map(String::toLowerCase).collect(Collectors.toList());
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setVisible(this.getView(), labList, Boolean.FALSE);
        viewHandle.setVisible(this.getView(), Collections.singletonList(billStatus.toLowerCase()), Boolean.TRUE);
    }

    /**
     * 根据单据状态显示按钮,流程页面按钮显示后不显示功能按钮
     * @param billData model
     */
    private void setBtn(DynamicObject billData) {
        String billStatus = billData.getString("billstatus");
        List<String> showButtons = BUTTON_MAP.get(billStatus);
        List<String> hideButtons = new ArrayList<>(10);
        // Gathers the buttons of every other status. For status "A" that means abandon, unsubmit
        // (twice) and attachmentpanelhandle. Hiding comes before showing, because "submit" and
        // "save" appear in both the A and G lists and must end up visible.
        BUTTON_MAP.forEach((field, list) -> {
            if (!field.equals(billStatus)) {
                hideButtons.addAll(list);
            }
        });
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setVisible(this.getView(), hideButtons, Boolean.FALSE);
        viewHandle.setVisible(this.getView(), showButtons, Boolean.TRUE);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String bizKey = (String) formShowParameter.getCustomParam("businessKey");
        // The button bar shows only outside a workflow page, which has no businessKey, and only
        // when the status has buttons to show.
        viewHandle.setVisible(this.getView(), Collections.singletonList("btnflex"),
                SWCStringUtils.isEmpty(bizKey) && CollectionUtils.isNotEmpty(showButtons));
        // A completed ("C") electronic bill shows the handling attachment panel only when handling
        // attachments exist.
        if ("C".equals(billStatus) && IncomeProofTplCommon.ISSUETYPE_ELEC.equals(billData.getString("issuetype"))){
            List<Map<String, Object>> dealAttachmentData = incomeProofBillService
                    .getDealAttachmentData(billData.getLong("id"));
            if(!dealAttachmentData.isEmpty()){
                viewHandle.setVisible(this.getView(), Collections.singletonList("attachmentpanelhandle"), Boolean.TRUE);
                this.setAttachmentHandle(billData.getLong("id"));
            }
        }
    }

    /**
     * 新增和提交后的key控制
     * @param isShowContent 信息or填写
     */
    private void setFlex(Boolean isShowContent) {
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setVisible(this.getView(), Collections.singletonList("perchflex"), !isShowContent);
        viewHandle.setVisible(this.getView(), Collections.singletonList("contentflex"), isShowContent);
    }

    /**
     * 移动端打开或者关闭展开按钮公用代码
     * @param isOpen 是否打开
     */
    private void setFlexOpenOrClose(Boolean isOpen) {
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);

        List<String> showList = Lists.newArrayList("flexisuploadtpl", "flexattachmentpanel", "flexprinttpl",
                "flexissuetype", "flexgetdate", "flexattachmentpanel", "flexorg", "flexrecipient", "flexrecipientphone",
                "flexrecipientaddress", "flexdesc", "flexissuenum");
        List<String> controlList = Arrays.asList("closeflex", "flexdesc", "flexgetdate",
                "flexattachmentpanel", "flexorg", "flexrecipient", "flexrecipientphone",
                "flexrecipientaddress");
        showList.removeAll(controlList);
        /*不受状态影响控制*/
        viewHandle.setVisible(this.getView(), controlList, isOpen);
        viewHandle.setVisible(this.getView(), Collections.singletonList("openflex"), !isOpen);

        this.setFiledVisible(this.getModel().getDataEntity(), showList);
        /*受状态影响控制*/
        viewHandle.setVisible(this.getView(), showList, Boolean.TRUE);
    }

    /**
     * 提交后的通知页面打开页面设置
     * @param billId 提交成功后的单据id
     */
    private void openSubmitSuccessPage(Long billId) {
        // Targets the perchflex container that setFlex(false) has just made visible, passing the
        // new bill id to the success page.
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.getOpenStyle().setTargetKey("perchflex");
        parameter.setCustomParam("incomeproofbill", billId);
        this.getViewHandle(HandleTypeEnum.FORM_HANDLE).showForm(parameter, "hcss_incomeproofsuccess", ShowType.InContainer, null, null);
        this.getView().showForm(parameter);
    }

    /**
     * 模拟选择收取类型，以及对应的字段联动
     * @param issueTypeLabValue issueTypelabel
     */
    private void setIssueType(String issueTypeLabValue) {
        DynamicObject billData = this.getModel().getDataEntity();
        String issueTypeValue = billData.getString("issuetype");
        if (issueTypeLabValue.equals(issueTypeValue)) {
            return;
        }
        IncomeBillControlDTO issueTypeControl = new IncomeBillControlDTO("issuetype");
        issueTypeControl.setValue(issueTypeLabValue);
        this.setIssueType(issueTypeControl);
        FieldsHandle handle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setValue(this.getView(), "issuetype", issueTypeLabValue, Boolean.TRUE);
    }

    /**
     * 设置背景颜色并且处理展示栅格
     * @param issueTypeControl 收取类型
     */
    private void setIssueType(IncomeBillControlDTO issueTypeControl){
        FieldsHandle handle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        List<IncomeBillIssueTypeDTO> issueTypeList = incomeProofBillService.getIncomeBillMobileIssueType(issueTypeControl);
        Boolean isVisible = Boolean.FALSE;
        for (IncomeBillIssueTypeDTO issueType : issueTypeList) {
            String key = issueType.getIssueType();
            Boolean show = issueType.getShow();
            isVisible = isVisible ? isVisible : show;
            handle.setVisible(this.getView(), Collections.singletonList(key), show);
            handle.setControlCustomStyles(this.getView(), key, issueType.getCss());
            this.getView().updateView(key);
        }
        handle.setVisible(this.getView(), Collections.singletonList("issuetypeflex"), isVisible);
    }

}
