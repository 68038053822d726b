/*
 * Drives the income-proof handling form. On data binding it sets buttons, person header fields and
 * dependent field states, auto-calculates the income entry rows when the status allows, and binds
 * the template attachment panel. Operations pass through beforeDoOperation, which reloads the bill
 * and runs pre-checks on an operation object that the service supplies per operation key. A
 * checkapprove that needs an exchange-rate date first opens a modal, and its close callback
 * re-invokes checkapprove with that date. The page cache key "ratetable" carries the rate map from
 * calculation to the rate detail modal.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.graph.MutableGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.bill.BillModel;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.model.income.IncomeBillControlDTO;
import kd.swc.hcss.business.model.income.IncomeDealCalResultDTO;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.business.web.income.billop.BaseOperation;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.entity.ExchangeRateDetailDTO;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;
import kd.swc.hsbp.business.tab.UpdateTabNameHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class IncomeProofBillDealPlugin extends AbstractHcssBaseFormPlugin implements IncomeProofCommon {

    /**
     * Obtained once in the constructor. Every handler below uses it to look up operation objects,
     * calculate income and fetch data.
     */
    private IncomeProofBillService incomeProofBillService;

    public IncomeProofBillDealPlugin(){
        this.incomeProofBillService = DomainFactory.getInstance(IncomeProofBillService.class);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after the base binding so the data entity is populated before buttons, fields and
        // income rows are derived from it.
        this.initData();
        // 插件中设置标签页名称
        UpdateTabNameHelper.updateTabName(this.getView(),"person.name");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 参数
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        String formOp = formOperate.getOperateKey();
        Long id = this.getModel().getDataEntity().getLong("id");
        DynamicObject dataDeal = this.getModel().getDataEntity();

        // Operations in OP_LIST reload the stored bill before their checks run.
        if (OP_LIST.contains(formOp)){
            // 重新加载表单
            if (id!= 0L) {
                BillModel model = (BillModel) this.getView().getService(IDataModel.class);
                model.load(id);
            }
            String ignoreValue = option.getVariableValue("ignoreFlag", "");
            // The flag is "1" only when confirmCallBack (firmcommit) or closedCallBack (resign)
            // re-invokes an operation after the user confirmed. Returning here skips both the
            // pre-checks and the checkapprove and viewflowchart branches below.
            if (SWCStringUtils.equals("1", ignoreValue)) {
                // 忽略校验
                return;
            }

            // 通过装饰器获取操作对象
            BaseOperation decorator = incomeProofBillService.decorator(formOp);
            // 执行操作前对数据校验处理
            BaseResult<?> baseResult = decorator.beforeOperation(dataDeal, option, this);
            // On failure the operation is cancelled and the result is shown with a confirm
            // listener keyed by formOp. A Yes answer for firmcommit therefore comes back through
            // confirmCallBack.
            if (!baseResult.isSuccess()) {
                args.setCancel(true);
                FormHandle handle = (FormHandle) this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                // 返回结果展示
                handle.dealOperationResult(this.getView(), baseResult, new ConfirmCallBackListener(formOp, this));
                // 刷新视图
                this.getView().invokeOperation("refresh");
                return;
            }

            if ("checkapprove".equals(formOp)) {
                // May cancel the operation to collect an exchange-rate date first; otherwise it
                // calculates the income rows right away.
                this.checkApprove(args, dataDeal, option, id);
            }

            if ("viewflowchart".equals(formOp)) {
                JSONObject json = (JSONObject) baseResult.getData();
                // The operation itself is always cancelled; the flow chart opens from the
                // datasource and id in the check result's JSON data.
                args.setCancel(true);
                WorkflowServiceHelper.viewFlowchartWithEntityNumber(this.getView().getPageId(), json.getString("datasource"), json.getLong("id"));
            }
        } else if ("saveincomeinfo".equals(formOp)) {
            // 通过装饰器获取操作对象
            BaseOperation decorator = incomeProofBillService.decorator(formOp);
            // 执行操作前对数据校验处理
            BaseResult<?> baseResult = decorator.beforeOperation(this.getModel().getDataEntity());
            if (!baseResult.isSuccess()) {
                args.setCancel(true);
                FormHandle handle = (FormHandle) this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                // 返回结果展示
                handle.dealOperationResult(this.getView(), baseResult,new ConfirmCallBackListener(formOp,this));
            }
        } else if ("modify".equals(formOp)) {
            BaseResult<?> baseResult = incomeProofBillService.beforeSscOperation(new DynamicObject[]{this.getModel().getDataEntity()});
            // The modify operation is never cancelled here; only the edit state of the view
            // changes with the check result.
            if (baseResult.isSuccess()) {
                this.setIncomeInfoEnableEdit(true);
                FieldsHandle handle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
                handle.setEnable(this.getView(), Collections.singletonList("lawentity"), true);
                handle.setVisible(this.getView(), Collections.singletonList("save"), true);
                // Swaps the toolbar into edit mode: save appears while modify and firmcommit are
                // hidden until the next binding.
                handle.setVisible(this.getView(), Arrays.asList("modify", "firmcommit"), false);
            } else {
                this.getView().showErrorNotification(baseResult.getMessage());
            }
        } else if ("ratetable".equals(formOp)) {
            // Holds the rate map JSON that calIncomeInfo wrote for this page.
            String rateTable = this.getView().getPageCache().get("ratetable");
            FormShowParameter parameter = new FormShowParameter();
            Map<String, Object> map = new HashMap<>(16);
            map.put("ratetable", rateTable);
            // The handle fills the parameter with the target form, modal mode, callback and
            // params; the next line actually opens it.
            this.getViewHandle(HandleTypeEnum.FORM_HANDLE)
                    .showForm(parameter, "hcss_ratedetail", ShowType.Modal, new CloseCallBack(this, "hcss_ratedetail"),
                            map);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Decides whether an exchange-rate date is needed before calculating. If any revenue field of
     * the bill's print template has exratedate "1" and the option carries no date, it opens the
     * hcss_checkapprove modal and cancels the operation. closedCallBack then re-invokes
     * checkapprove with the chosen date. Otherwise it calculates with the given date, which is
     * null when none was passed.
     */
    private void checkApprove(BeforeDoOperationEventArgs args, DynamicObject dataDeal, OperateOption option, Long id) {
        DynamicObjectCollection revenueFieldCol = incomeProofBillService.getRevenueFieldCol(dataDeal.getString("printtpl.id"));
        boolean isNeedExrateDate = revenueFieldCol.stream().anyMatch(revenueField -> "1".equals(revenueField.getString("exratedate")));
        Date date = null;
        String exrateDate = option.getVariableValue("exratedate", "");
        if (SWCStringUtils.isNotEmpty(exrateDate)) {
            // Option variables are strings, so the date travels as JSON text written by
            // closedCallBack with JSON.toJSONString.
            date = JSON.parseObject(exrateDate, Date.class);
        }
        if (isNeedExrateDate && date == null) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            FormShowParameter parameter = new FormShowParameter();
            Map<String, Object> customParam = new HashMap<>(16);
            // When the form was opened with showway "hstc", all of the caller's custom params are
            // forwarded to the modal along with the bill id.
            if ("hstc".equals(this.getView().getFormShowParameter().getCustomParam("showway"))) {
                customParam.putAll(this.getView().getFormShowParameter().getCustomParams());
            }
            customParam.put("id", id);
            handle.showForm(parameter, "hcss_checkapprove", ShowType.Modal, new CloseCallBack(this, "hcss_checkapprove"), customParam);
            this.getView().showForm(parameter);
            args.setCancel(true);
            return;
        }
        calIncomeInfo(dataDeal, revenueFieldCol, date);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();

        // Post-processing runs only for operations in OP_REFRESH_LIST that succeeded for at least
        // one primary key.
        if (OP_REFRESH_LIST.contains(operateKey) && !args.getOperationResult().getSuccessPkIds().isEmpty()) {
            BaseResult<?> baseResult = incomeProofBillService.decorator(operateKey).afterOperation(args);
            if (baseResult.isSuccess()) {
                // For issued, the post-operation data is the map of bills to print. A preview task
                // id and its PDF attachments are fetched, and a print preview is opened before the
                // refresh.
                if ("issued".equals(operateKey)) {
                    Map<String, List<Object>> printBillMap = (Map<String, List<Object>>) baseResult.getData();
                    String taskId = incomeProofBillService.getPreviewIncomeProofBillPdfTaskId();
                    List<PrtTaskResult.Attach> attachList = incomeProofBillService
                            .getPreviewIncomeProofBillPdfAttachList(taskId, printBillMap, this.getView().getPageId());
                    ((FormHandle) this.getViewHandle(HandleTypeEnum.FORM_HANDLE))
                            .printPreview(this.getView(), taskId, attachList);
                }
                this.getView().invokeOperation("refresh");
            } else {
                this.getView().showErrorNotification(baseResult.getMessage());
            }
        }

        // Attachments are rebound after every operation, whether it succeeded or not.
        this.setAttachment(this.getModel().getDataEntity());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        String actionId = event.getActionId();

        if ("hcss_checkapprove".equals(actionId)) {

            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            // A closed dialog with no data or isOk false does nothing.
            if ((returnData == null) || !((Boolean) returnData.get("isOk"))) {
                return;
            }

            Date exrateDate = (Date) returnData.get("exratedate");
            OperateOption option = OperateOption.create();
            // Serialized so checkApprove can parse it back with JSON.parseObject and calculate
            // instead of reopening the modal.
            option.setVariableValue("exratedate", JSON.toJSONString(exrateDate));

            this.getView().invokeOperation("checkapprove", option);

        } else if ("hcss_dealresign".equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            if ((returnData == null) || !((Boolean) returnData.get("isOk"))) {
                return;
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue("lawentity", JSON.toJSONString(returnData.get("lawentity")));
            // Resign is re-run with the legal entity chosen in the dialog. ignoreFlag makes
            // beforeDoOperation skip its pre-checks this time.
            option.setVariableValue("ignoreFlag", "1");

            this.getView().invokeOperation("resign", option);
        }
    }

    /**
     * 消息提示框回调
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the firmcommit callback is handled. Its id is the formOp given to the
        // ConfirmCallBackListener in beforeDoOperation, and Yes re-invokes it with ignoreFlag so
        // the checks are not repeated.
        if ("firmcommit".equals(callBackId)){
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)){
                OperateOption option = OperateOption.create();
                option.setVariableValue("ignoreFlag", "1");
                this.getView().invokeOperation(callBackId, option);
            }
        }
    }

    /**
     * The order matters. setFieldInfo makes income info read-only and hides the rate panel, and
     * autoCalIncomeInfo runs after it so a calculation can show and unlock them again.
     * setDataChanged(false) comes last so values written during binding do not count as user
     * edits.
     */
    private void initData() {
        // 获取单据数据
        DynamicObject dataDeal = this.getModel().getDataEntity(true);
        this.setVisibleBtn(dataDeal);
        this.setPersonInfo(dataDeal);
        this.setFieldInfo(dataDeal);
        this.autoCalIncomeInfo(dataDeal);
        this.setAttachment(dataDeal);
        this.getModel().setDataChanged(false);
    }

    /**
     * 自动核定收入信息
     * @param dataDeal 收入凭证处理
     */
    private void autoCalIncomeInfo(DynamicObject dataDeal){
        // 判断模板是否已经被上传
        boolean isUpload = dataDeal.getBoolean("isuploadtpl");
        if (isUpload){
            return;
        }

        // 判断是否满足自动核定的条件
        String billStatus = dataDeal.getString("billstatus");
        String dealStatus = dataDeal.getString("dealstatus");
        // Example: billstatus "C" with empty dealstatus calculates; dealstatus "A" calculates
        // whatever the billstatus; billstatus "C" with dealstatus "K" does not.
        boolean isCal = (("C".equals(billStatus) && SWCStringUtils.isEmpty(dealStatus)) ||
                "A".equals(dealStatus));
        if (!isCal){
            return;
        }
        // 获取收入字段
        DynamicObjectCollection revenueFieldCol = incomeProofBillService.getRevenueFieldCol(dataDeal.getString("printtpl.id"));

        // 自动核定收入相关信息，并显示
        this.calIncomeInfo(dataDeal, revenueFieldCol, null);
    }

    /**
     * Shared by auto-calculation at bind time and by checkapprove. It writes the rate map to the
     * page cache, rebuilds the income entry rows, unlocks them and reports per-field errors as one
     * warning.
     */
    private void calIncomeInfo(DynamicObject dataDeal, DynamicObjectCollection revenueFieldCol, Date exrateDate) {
        // 自动核定
        IncomeDealCalResultDTO resultDTO = incomeProofBillService.calIncomeInfo(dataDeal, revenueFieldCol, exrateDate);
        // A null result is reported as a deleted print template, and nothing on the view changes.
        if (resultDTO == null) {
            // 打印模板已被删除
            this.getView().showErrorNotification(ResManager.loadKDString("打印模板已被删除，请联系系统管理员。", "IncomeProofBillPlugin_0", "swc-hcss-formplugin", new Object[0]));
            return;
        }
        Map<Long, Map<Long, ExchangeRateDetailDTO>> revenueFieldRateMap = resultDTO.getRevenueFieldRateMap();
        // 显示收入信息
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setVisible(this.getView(), Collections.singletonList("incomeinfo"), true);
        this.getView().getPageCache().put("ratetable", JSON.toJSONString(revenueFieldRateMap));
        // The rate link is shown only when at least one revenue field produced rate details.
        viewHandle.setVisible(this.getView(), Collections.singletonList("ratetableflex"), !revenueFieldRateMap.isEmpty());

        this.createIncomeEntry(resultDTO.getResultMap());
        // After the rows exist, so that their checked values take the edit state.
        this.setIncomeInfoEnableEdit(true);

        Map<Long, Set<String>> errorMap = resultDTO.getErrorMap();
        if (!errorMap.isEmpty()) {
            // Errors from all revenue fields are merged into a set, so a message raised by several
            // fields is listed once.
            Set<String> errorSet = new HashSet<>(16);
            errorMap.forEach((id, errors) -> {
                errorSet.addAll(errors);
            });
            this.getViewHandle(HandleTypeEnum.FORM_HANDLE)
                    .showOperationResultForm(
                            this.getView(),
                            ErrorLevel.Warning,
                            ResManager.loadKDString("计算", "CheckApprovePlugin_0", "swc-hcss-formplugin", new Object[0]),
                            ResManager.loadKDString("核定收入结果", "CheckApprovePlugin_1", "swc-hcss-formplugin", new Object[0]),
                            new ArrayList<>(errorSet));
        }


    }

    /**
     * Replaces all rows of entryentity with one row per revenue field id in resultMap. Rows follow
     * the map's iteration order.
     */
    private void createIncomeEntry(Map<Long, List<String>> resultMap){
        // 创建新数据行
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.ENTRY_HANDLE);
        // 删除分录所有行
        viewHandle.deleteEntry(this.getModel(), "entryentity", null);

        List<Map<String, Object>> fieldMapList = new ArrayList<>(resultMap.size());
        resultMap.forEach((revenueFieldId, resultList) -> {
            Map<String, Object> fieldMap = new HashMap<>(16);

            // A null result list gives an empty value, and several values are comma-joined, e.g.
            // ["1000","USD"] becomes "1000,USD".
            String calValue = resultList == null ? "" : String.join(",", resultList);

            fieldMap.put("revenuefield", revenueFieldId);
            fieldMap.put("calvalue", calValue);
            // The checked value starts equal to the calculated one, so the user edits from the
            // computed result.
            fieldMap.put("checkvalue", calValue);
            fieldMap.put("entdescription", "");

            fieldMapList.add(fieldMap);
        });

        viewHandle.batchCreateNewEntryRow(this.getView(), "entryentity", fieldMapList);
    }

    private void setFieldInfo(DynamicObject dataDeal) {
        // 获取震动逻辑图
        MutableGraph<IncomeBillControlDTO> fieldControlGraph = incomeProofBillService.getDealFieldControlGraph();
        // Both fieldInitData passes add to this map in insertion order, and the combined states
        // are applied once by setFieldValue.
        Map<String, IncomeBillControlDTO> resultMap = new LinkedHashMap<>(16);
        // 字段震动初始化数据
        IncomeBillControlDTO changeField = new IncomeBillControlDTO("applyreason");
        incomeProofBillService.fieldInitData(changeField, dataDeal, fieldControlGraph, resultMap);
        // 字段震动初始化数据
        changeField = new IncomeBillControlDTO("lawentity");
        incomeProofBillService.fieldInitData(changeField, dataDeal, fieldControlGraph, resultMap);
        List<IncomeBillControlDTO> controlList = new ArrayList<>(resultMap.values());
        this.setFieldValue(controlList);

        String dealStatus = dataDeal.getString("dealstatus");
        // 控制收入信息和收入凭证附件显示隐藏
        String issueType = dataDeal.getString("issuetype");
        List<String> hideKey = new ArrayList<>(10);
        List<String> showKey = new ArrayList<>(10);
        // 收入信息控制显示隐藏
        if (!"A".equals(dealStatus) && !dataDeal.getBoolean("isuploadtpl")) {
            showKey.add("incomeinfo");
            this.setIncomeInfoEnableEdit(false);
        } else {
            hideKey.add("incomeinfo");
        }
        // It is hidden whenever the bill is unchecked and has no entry rows. Example: dealstatus
        // "K", no upload, ischeck false and no rows puts incomeinfo in showKey and then removes
        // it.
        if (!dataDeal.getBoolean("ischeck") && dataDeal.getDynamicObjectCollection("entryentity").isEmpty()) {
            hideKey.add("incomeinfo");
            showKey.remove("incomeinfo");
        }
        // Always hidden at binding; calIncomeInfo shows it again when rates exist.
        hideKey.add("ratetableflex");
        // 收入凭证附件控制显示隐藏
        if (IncomeProofTplCommon.ISSUETYPE_ELEC.equals(issueType) && "K".equals(dealStatus)) {
            showKey.add("attachmentpanel");
        } else {
            hideKey.add("attachmentpanel");
        }

        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setVisible(this.getView(), showKey, true);
        handle.setVisible(this.getView(), hideKey, false);
    }

    /**
     * Sorts each control's three nullable flags into six lists and applies them in six batch
     * calls. A null flag leaves that field's current state as it is.
     */
    private void setFieldValue(List<IncomeBillControlDTO> controlList){
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);

        List<String> enable = new ArrayList<>(10);
        List<String> disEnable = new ArrayList<>(10);
        List<String> show = new ArrayList<>(10);
        List<String> hide = new ArrayList<>(10);
        List<String> must = new ArrayList<>(10);
        List<String> notMust = new ArrayList<>(10);
        for (IncomeBillControlDTO controlDTO : controlList) {
            String fieldKey = controlDTO.getFieldKey();

            Boolean isEnable = controlDTO.getEnable();
            Boolean isVisible = controlDTO.getVisible();
            Boolean isMust = controlDTO.getMust();

            setControlList(isEnable, enable, disEnable, fieldKey);

            setControlList(isVisible, show, hide, fieldKey);

            setControlList(isMust, must, notMust, fieldKey);
        }

        handle.setEnable(this.getView(), enable, true);
        handle.setEnable(this.getView(),disEnable,false);
        handle.setVisible(this.getView(),show,true);
        handle.setVisible(this.getView(),hide,false);
        handle.setMustInput(this.getView(),must,true);
        handle.setMustInput(this.getView(),notMust,false);
    }

    /**
     * A null flag adds the key to neither list, so no call touches that aspect of the field.
     */
    private void setControlList(Boolean isCan, List<String> can, List<String> disCan, String fieldKey){
        if (isCan == null){
            return;
        }
        if (isCan){
            can.add(fieldKey);
        } else {
            disCan.add(fieldKey);
        }
    }

    private void setPersonInfo(DynamicObject dataDeal){
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // 设置头像的值
        handle.setValueNotChanged(this.getView(),"headsculpture",dataDeal.getString("person.headsculpture"));
        DynamicObject dataBill = this.getModel().getDataEntity();

        // 设置是否显示部分字段
        handle.setVisible(this.getView(),Arrays.asList("vectorposition", "position"),dataBill.getDynamicObject("position") !=null);
        handle.setVisible(this.getView(),Arrays.asList("vectorapadminorg", "adminorg"),dataBill.getDynamicObject("adminorg")!=null);
        handle.setVisible(this.getView(),Arrays.asList("vectorapcompany", "company"),dataBill.getDynamicObject("company")!=null);
        handle.setVisible(this.getView(),Arrays.asList("vectorapphone", "phone"),SWCStringUtils.isNotEmpty(dataBill.getString("percontact.phone")));

    }

    /**
     * 设置显示隐藏按钮
     */
    private void setVisibleBtn(DynamicObject dataDeal){
        String dealStatus = dataDeal.getString("dealstatus");
        String isUpload = dataDeal.getString("isuploadtpl");
        String issueType = dataDeal.getString("issuetype");

        String[] btnArray = {dealStatus, isUpload, issueType};
        // The service maps the status triple of dealstatus, isuploadtpl and issuetype to lists
        // under showButtons and hideButtons.
        Map<String, List<String>> showHideButtons = incomeProofBillService.showHideButtons(btnArray);
        List<String> showButtons = showHideButtons.get("showButtons");
        List<String> hideButtons = showHideButtons.get("hideButtons");

        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // Hiding runs before showing, so a key present in both lists ends up visible.
        handle.setVisible(this.getView(), hideButtons, false);
        handle.setVisible(this.getView(), showButtons, true);

    }

    private void setAttachment(DynamicObject billData) {
        // The bill name derived from the datasource and the bill id together select the attachment
        // data bound to the customtpl panel.
        String name = incomeProofBillService.getBillNameByDataSource(billData.getString("datasource"));
        AttachmentPanel attachment = this.getView().getControl("customtpl");
        attachment.bindData(incomeProofBillService.getAttachmentData(name, billData.getLong("id")));
    }

    private void setIncomeInfoEnableEdit(Boolean isEdit) {
        // A view opened with showway "hstc" and ifPending "true" is always read-only, whatever the
        // argument says.
        if ("hstc".equals(this.getView().getFormShowParameter().getCustomParam("showway"))
                && "true".equals(this.getView().getFormShowParameter().getCustomParam("ifPending"))) {
            isEdit = false;
        }

        FieldsHandle handle = (FieldsHandle) this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setVisible(this.getView(), Collections.singletonList("checkapprove"), isEdit);
        List<String> fields = Arrays.asList("checkvalue", "entdescription");
        // Only rows existing at call time are affected; e.g. 3 rows map indexes 0, 1 and 2 to
        // checkvalue and entdescription.
        DynamicObjectCollection entryCol = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Map<Integer, List<String>> rowFieldMap = new HashMap<>(entryCol.size());
        for (int index = 0; index < entryCol.size(); index++) {
            rowFieldMap.put(index, fields);
        }
        handle.setEntryEnable(this.getView(), rowFieldMap, isEdit);
    }
}
