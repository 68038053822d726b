/*
 * Drives the income-proof template form: it registers listeners, filters basedata pickers, toggles
 * panels from the issue-type flags and trims entry rows that no longer match the header choices.
 * Issue-type state comes from incomeProofTplService.getIssueTypeMap and is applied in
 * afterCreateNewData and beforeBindData. Later checkbox edits flow through propertyChanged into
 * setIssueType, which keeps the "issuetype" multi-combo in step with the two checkboxes. Lifecycle
 * operations are checked in beforeDoOperation; on failure the user is asked to confirm, and
 * confirmCallBack re-invokes the same operation with ignoreFlag "1" so the check is skipped on
 * that second pass.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.AppliyReasonService;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.business.service.income.ReceiveWayService;
import kd.swc.hcss.business.web.incometpl.TplBaseOperation;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class IncomeProofTplPlugin extends AbstractHcssBaseFormPlugin implements BeforeF7SelectListener, MainOrgChangeListener, IncomeProofTplCommon {

    /**
     * Service instances are fetched once per plugin instance from DomainFactory and shared by
     * every handler below.
     */
    private IncomeProofTplService incomeProofTplService = DomainFactory.getInstance(IncomeProofTplService.class);
    private AppliyReasonService appliyReasonService = DomainFactory.getInstance(AppliyReasonService.class);
    private ReceiveWayService receiveWayService = DomainFactory.getInstance(ReceiveWayService.class);

    /**
     * The org listener is attached only when the entity declares a main org key and that control
     * exists on the view; otherwise afterChangeMainOrg is never called.
     */
    public void initialize() {
        // 给管理组织新增监听
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        String mainOrgKey = dataEntityType.getMainOrg();
        if (StringUtils.isNotEmpty(mainOrgKey)) {
            MainOrgEdit mainOrgEdit = this.getView().getControl(mainOrgKey);
            if (mainOrgEdit != null) {
                mainOrgEdit.addMainOrgChangeListener(this);
            }
        }
    }

    @Override
    public void registerListener(EventObject e){
        // All five picker controls share one listener; beforeF7Select tells them apart by property
        // name.
        super.registerListener(e);
        MulBasedataEdit edit = this.getView().getControl("reason");
        edit.addBeforeF7SelectListener(this);
        MulBasedataEdit reasonEntry = this.getView().getControl("mulreasonentry");
        reasonEntry.addBeforeF7SelectListener(this);
        BasedataEdit printTplEntry = this.getView().getControl("printtpl");
        printTplEntry.addBeforeF7SelectListener(this);
        BasedataEdit receiveWayEntry = this.getView().getControl("receiveway");
        receiveWayEntry.addBeforeF7SelectListener(this);
        BasedataEdit econTplEntry = this.getView().getControl("econtpl");
        econTplEntry.addBeforeF7SelectListener(this);
    }

    /**
     * 在新增时初始化是否补发状态
     * @param e
     */
    public void afterCreateNewData(EventObject e){
        // Runs only when BaseDataHisHelper reports the current page. Only the paper flag is
        // applied here, so a new record may get a default receive-way row from setIssueType.
        boolean isCurrPage = BaseDataHisHelper.isCurrPage(this.getView());
        if (isCurrPage) {
            DynamicObject dataTpl = this.getModel().getDataEntity(true);
            Map<String, Boolean> issueTypeMap = incomeProofTplService.getIssueTypeMap(dataTpl);
            setIssueType("ispageissue", issueTypeMap.get("ispageissue"));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataTpl = this.getModel().getDataEntity(true);
        // 隐藏模板说明
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // The description field is shown only while isuploadtpl is true.
        viewHandle.setVisible(this.getView(), Collections.singletonList("customtpldesc"), dataTpl.getBoolean("isuploadtpl"));
        //初始化模板面板
        Map<String, Boolean> issueTypeMap = incomeProofTplService.getIssueTypeMap(dataTpl);
        // A map without "iselecissue" hides the electronic template column, because getOrDefault
        // falls back to FALSE.
        viewHandle.setVisible(this.getView(), Collections.singletonList("econtpl"), issueTypeMap.getOrDefault("iselecissue", Boolean.FALSE));
        ((FieldsHandle) viewHandle).setMultiValue(this.getView(), issueTypeMap, Boolean.FALSE);
        viewHandle.setVisible(this.getView(), Collections.singletonList("receivewaycfg"), issueTypeMap.get("ispageissue"));
        //打印模板为空时显式置空
        DynamicObjectCollection entryCol = dataTpl.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryCol) {
            if (entry.getDynamicObject("printtpl") == null) {
                entry.set("printtpl", null);
            }
        }
        // The grid is refreshed after the loop so the rewritten printtpl cells are redrawn.
        this.getView().updateView("entryentity");
        // Clearing the changed flag keeps the writes made during binding from counting as user
        // edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * 基础资料过滤
     * @param event
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Each branch adds a filter for one picker; keys not listed leave the picker unfiltered.
        String key = event.getProperty().getName();
        if ("reason".equals(key)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long orgId = dataEntity.getLong("org.id");
            // An org id of 0 means no org is chosen yet, so the picker is cancelled with a tip
            // instead of being opened unfiltered.
            if (orgId == 0L) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先维护“薪酬管理组织”。", "IncomeProofTplPlugin_1", "swc-hcss-formplugin", new Object[0]));
                return;
            }
            // Only reasons the service allows for this single org are offered.
            event.addCustomQFilter(appliyReasonService.getQueryFilter(Collections.singletonList(orgId)));
        } else if ("mulreasonentry".equals(key)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection reasonCollection = dataEntity.getDynamicObjectCollection("reason");
            // fbasedataid.id is the referenced basedata id of each row in the header multi-select
            // "reason".
            List<Long> reasonIdList = reasonCollection.stream().map(data -> data.getLong("fbasedataid.id")).collect(Collectors.toList());
            // The row-level reason picker draws only from the header reasons, so it cannot open
            // while none are chosen.
            if (reasonIdList.isEmpty()) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先维护员工可选证明用途。", "IncomeProofTplPlugin_2", "swc-hcss-formplugin", new Object[0]));
                return;
            }
            event.addCustomQFilter(new QFilter("id", "in", reasonIdList));
        } else if ("printtpl".equals(key)) {
            DynamicObject dataTpl = this.getModel().getDataEntity(true);
            //排除已选择的打印模板
            DynamicObjectCollection entryCol = dataTpl.getDynamicObjectCollection("entryentity");
            List<String> printIds = entryCol.stream().filter(entry -> SWCStringUtils.isNotEmpty(entry.getString("printtpl.id"))).map(entry -> entry.getString("printtpl.id")).collect(Collectors.toList());
            List<String> enablePrintTplIds = incomeProofTplService.getEnablePrintTplIds();
            // removeAll changes the list the service returned. Example: enabled templates [A, B,
            // C] with A already on a row leaves [B, C] in the filter, so each print template can
            // sit on one row only.
            enablePrintTplIds.removeAll(printIds);
            event.addCustomQFilter(new QFilter("id", "in", enablePrintTplIds));
        } else if ("receiveway".equals(key)) {
            DynamicObject dataTpl = this.getModel().getDataEntity(true);
            // Receive ways whose ids the service returns for this template are excluded from the
            // picker.
            event.addCustomQFilter(new QFilter("id", "not in", incomeProofTplService.getReceiveWayIds(dataTpl)));
        } else if ("econtpl".equals(key)) {
            // The electronic template picker offers only records whose signtype is "1".
            event.addCustomQFilter(new QFilter("signtype", "=", "1"));
        }
    }

    /**
     * 变更管理组织扫描证明用途
     * @param args
     */
    public void afterChangeMainOrg(AfterChangeMainOrgEventArgs args) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection reasonCollection = dataEntity.getDynamicObjectCollection("reason");
        // Reason rows whose referenced id is 0 are dropped, and the rest are written back with
        // setValueNotChanged so the cleanup does not mark the form changed.
        reasonCollection.removeIf(reason -> reason.getLong("fbasedataid.id") == 0L);
        IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        viewHandle.setValueNotChanged(this.getView(), "reason", reasonCollection);
    }

    /**
     * 监听属性值变更
     * 是否补发、补发方式双向关联 ispageissue issuetype
     * 是否自定义模板文书说明 isuploadtpl customtpldesc
     * 用途变更时，移除分录中不在可选用途内的用途
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if("ispageissue".equals(name) || "iselecissue".equals(name)) {
            // 发放方式变更
            ChangeData changeData = e.getChangeSet()[0];
            Boolean newValue = (Boolean) changeData.getNewValue();
            setIssueType(name, newValue);
        }
        if ("isuploadtpl".equals(name)) {
            // 是否自定义模板文书
            ChangeData changeData = e.getChangeSet()[0];
            Boolean isUpload = (Boolean)changeData.getNewValue();
            IViewHandle viewHandle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
            // Follows the new value: ticking shows the description and unticking hides it.
            viewHandle.setVisible(this.getView(), Collections.singletonList("customtpldesc"), isUpload);
            // 自定义模板说明清空
            if (!isUpload) {
                // Clearing the description when it is hidden keeps its text from being saved with
                // a hidden field.
                viewHandle.setValueNotChanged(this.getView(), "customtpldesc", null);
            }
        }
        if ("reason".equals(name)) {
            //获取可用用途集合
            DynamicObject dataTpl = this.getModel().getDataEntity(true);
            DynamicObjectCollection reasonCollection = dataTpl.getDynamicObjectCollection("reason");
            // The set of header reason ids decides which row-level reasons survive.
            Set<Long> reasonIdSet = reasonCollection.stream().map(reason -> reason.getLong("fbasedataid.id")).collect(Collectors.toSet());
            // 移除已选择集合
            DynamicObjectCollection entryCol = dataTpl.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryCol) {
                DynamicObjectCollection reasonMul = entry.getDynamicObjectCollection("mulreasonentry");
                // Example: header reasons {1, 2} and a row holding {2, 3} leave that row with {2}.
                reasonMul.removeIf(reason -> {
                    Long reasonId = reason.getLong("fbasedataid.id");
                    return !reasonIdSet.contains(reasonId);
                });
                // The pruned collection is set back on the row, and updateView afterwards redraws
                // the grid.
                entry.set("mulreasonentry", reasonMul);
            }
            this.getView().updateView("entryentity");
        }
    }

    /**
     * 操作前拦截
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        switch (formOp) {
            case "save":
                // Save is cancelled whenever the permission helper returns true.
                boolean cancelDataRight = SWCPermissionServiceHelper.checkCancelDataRight(this.getView());
                if (cancelDataRight) {
                    args.setCancel(true);
                    return;
                }
                break;
            case "enable":
            case "audit":
            case "unaudit":
            case "disable":
            case "auditconfirmchange":
                //是否继续执行
                OperateOption option = source.getOption();
                // A missing variable reads as "". Only confirmCallBack sets "1", and that value
                // skips the check so the confirmed re-run does not prompt again.
                String ignoreValue = option.getVariableValue("ignoreFlag", "");
                if (SWCStringUtils.equals("1", ignoreValue)) {
                    return;
                }
                // 业务操作校验
                TplBaseOperation operation = incomeProofTplService.decorator(formOp);
                BaseResult<?> baseResult = operation.beforeOperation(this.getModel().getDataEntity(true));
                if (!baseResult.isSuccess()) {
                    // The operation is cancelled before the prompt. The callback id is the
                    // operation key, which confirmCallBack switches on, so the two case lists must
                    // name the same keys.
                    args.setCancel(true);
                    FormHandle handle = (FormHandle)this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
                    // 提示，是否继续执行
                    handle.dealOperationResult(this.getView(), baseResult, new ConfirmCallBackListener(formOp, this));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 处理调用回调
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        //获取回调id
        String key = messageBoxClosedEvent.getCallBackId();
        // The callback id is the operation key passed to ConfirmCallBackListener in
        // beforeDoOperation.
        switch (key) {
            case "enable":
            case "audit":
            case "unaudit":
            case "disable":
            case "auditconfirmchange":
                // Only a Yes answer re-runs the operation; any other answer leaves it cancelled.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption option = OperateOption.create();
                    // The flag makes beforeDoOperation return early on this second call.
                    option.setVariableValue("ignoreFlag","1");
                    this.getView().invokeOperation(key, option);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否补发信息
     * @param key
     * @param isSelect
     */
    private void setIssueType (String key, Boolean isSelect) {
        FieldsHandle viewHandle = (FieldsHandle)this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // The value stays "" for any key other than the two issue flags, and the method then
        // returns before touching the combo.
        String value = "";
        if ("ispageissue".equals(key)) {
            value = ISSUETYPE_PAPER;
            // The receive-way panel is shown or hidden with the paper flag.
            viewHandle.setVisible(this.getView(), Collections.singletonList("receivewaycfg"), isSelect);
            if (isSelect) {
                // A default row is added only when the template has no receive way yet, so ticking
                // the box again does not duplicate rows.
                if (incomeProofTplService.getReceiveWays(this.getModel().getDataEntity(true)).isEmpty()) {
                    // 默认添加站点启用的接收方式
                    DynamicObject receiveWay = receiveWayService.getSiteEnableReceiveWay(IncomeProofCommon.RECEIVEWAY_SITE);
                    // When the service finds no site-enabled receive way, nothing is added.
                    if (receiveWay != null) {
                        Map<String, Object> fieldMap = new HashMap<>(16);
                        fieldMap.put("receiveway", receiveWay.getLong("id"));
                        this.getViewHandle(HandleTypeEnum.ENTRY_HANDLE).batchCreateNewEntryRow(this.getView(), "receivewayentry", Collections.singletonList(fieldMap));
                    }
                }
            }
            else {
                //去除已添加的接收方式
                this.getViewHandle(HandleTypeEnum.ENTRY_HANDLE).deleteEntry(this.getModel(), "receivewayentry",null);
            }
        }
        if ("iselecissue".equals(key)) {
            value = ISSUETYPE_ELEC;
            // The electronic template column is shown or hidden with the electronic flag.
            viewHandle.setVisible(this.getView(), Collections.singletonList("econtpl"), isSelect);
            if (!isSelect) {
                DynamicObject dataTpl = this.getModel().getDataEntity(true);
                DynamicObjectCollection entryCol = dataTpl.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entryCol) {
                    Long econTplId = entry.getLong("econtpl.id");
                    // Rows with no electronic template have id 0 and are left as they are; the
                    // rest are cleared so no hidden template is saved.
                    if (!econTplId.equals(0L)){
                        entry.set("econtpl", null);
                    }
                }
                this.getView().updateView("entryentity");
            }
        }
        if (SWCStringUtils.isEmpty(value)) {
            return;
        }
        // Keeps the multi-combo in step with the checkboxes. For example, ticking paper adds
        // ISSUETYPE_PAPER to "issuetype", and unticking it removes that value again.
        if (isSelect) {
            viewHandle.addMulComboValue(this.getView(), "issuetype", value);
        }
        else {
            viewHandle.subMulComboValue(this.getView(), "issuetype", value);
        }
    }
}
