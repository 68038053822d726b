/*
 * Drives the revenue field configuration form by showing, hiding, requiring and defaulting fields
 * from the field list that the service maps to the current value source. That setup runs before
 * binding, and again each time the user confirms a change of value source in the confirm dialog.
 * Area type and country decide whether the country field is shown, and they clear the fields that
 * depend on it. The standard item lookup and the expression editor both get their filter from the
 * country handle, built from the record's org, area type and country. The modal expression editor
 * hands back the stored and display expressions, which are written in closedCallBack.
 */
package kd.swc.hcss.formplugin.web.income;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.service.income.RevenueFieldService;
import kd.swc.hcss.common.common.RevenueFieldCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.enums.IncomeValueSourceEnum;
import kd.swc.hcss.common.enums.RevenueFieldEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @description：薪酬字段配置
 */
public class RevenueFieldPlugin extends AbstractHcssBaseFormPlugin implements RevenueFieldCommon, BeforeF7SelectListener {

    /**
     * Per-instance service; its getFieldMap, keyed by value source code, feeds every visibility,
     * required, default and clearing step below.
     */
    private RevenueFieldService revenueFieldService = DomainFactory.getInstance(RevenueFieldService.class);


    /** 控件与来源对应关系 **/
    private static final Map<String, List<String>> CONTROL_MAP = ImmutableMap.<String, List<String>>builder()
            .put(IncomeValueSourceEnum.REVENUE_FIELD.getCode(), Collections.singletonList("currencyflex"))
            .build();

    /**************************************** 添加事件监听器 ****************************************/

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit standardItem = this.getView().getControl("standarditem");
        // Registering this plugin lets beforeF7Select narrow the standard items the lookup offers.
        standardItem.addBeforeF7SelectListener(this);
        TextEdit valueExpShow = this.getView().getControl("valueexpshow");
        // A click on the display expression field reaches click(), which opens the expression
        // editor instead of plain text editing.
        valueExpShow.addClickListener(this);
    }

    /**************************************** 表单插件相关生命周期事件监听 ****************************************/

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Visibility, required flags and defaults are set before data binding, so the form first
        // appears already laid out for the stored value source.
        initData();
    }

    /**************************************** 控件事件监听 ****************************************/

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only the standard item lookup is filtered; other lookups pass through unchanged.
        String key = event.getProperty().getName();
        if (("standarditem").equals(key)) {
            // The filter comes from the record's org, area type and country for hsbs_standarditem.
            // If it fails, the message is shown and the lookup is cancelled.
            BaseResult<?> result = this.getViewHandle(HandleTypeEnum.COUNTRY_HANDLE)
                    .getFilter(getCountryValueMap("hsbs_standarditem"));
            if (result.isSuccess()) {
                event.addCustomQFilter((QFilter) result.getData());
                // A biztype matches either as exactly "1" or as a comma list containing ",1,". For
                // example ",1,3," matches through like, while "1,3" matches neither condition.
                QFilter filter = new QFilter("biztype", "like", "%,1,%");
                filter.or(new QFilter("biztype", "=", "1"));
                event.addCustomQFilter(filter);
            } else {
                getView().showTipNotification(result.getMessage());
                event.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (("valueexpshow").equals(key)) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.COUNTRY_HANDLE);
            // The country filter is built for hcss_revenuefield. On failure the editor is not
            // opened.
            BaseResult<?> baseResult = handle.getFilter(getCountryValueMap("hcss_revenuefield"));
            if (!baseResult.isSuccess()) {
                getView().showTipNotification(baseResult.getMessage());
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Map<String, Object> map = new HashMap<>(16);
            // The QFilter is passed as a Base64 string custom parameter. ValueExpPlugin.getData
            // deserializes it to limit the fields listed in its tree.
            map.put("filter", SerializationUtils.serializeToBase64(baseResult.getData()));
            map.put("valueexpshow", dataEntity.getString("valueexpshow"));
            map.put("org.id", dataEntity.getLong("createorg.id"));
            handle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            FormShowParameter parameter = new FormShowParameter();
            // The close callback id equals the form id, which is what closedCallBack matches on to
            // accept the returned expression.
            baseResult = handle.showForm(parameter, "hcss_valueexpconfirm", ShowType.Modal, new CloseCallBack(this, "hcss_valueexpconfirm"), map);
            this.getView().showForm((FormShowParameter) baseResult.getData());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first entry of the change set is read.
        ChangeData changeData = e.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();
        Object newValue = changeData.getNewValue();
        if (("valuesource").equals(name)) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FORM_HANDLE);
            // The new value is already in the model at this point. The old value travels as the
            // confirm's custom value so that confirmCallBack can put it back if the user declines.
            handle.showSecondConfirm(getView(), ResManager.loadKDString("切换后将清空相关配置字段，请确定是否切换？", "RevenueFieldPlugin_0", "swc-hcss-formplugin"), new ConfirmCallBackListener("valuesource", this), oldValue.toString());
        } else if ("areatype".equals(name)) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
            // Area type "2" makes country visible and required; any other value hides it and makes
            // it optional.
            boolean isAreaType = "2".equals(newValue);
            handle.setVisible(this.getView(), Collections.singletonList("country"), isAreaType);
            handle.setMustInput(this.getView(), Collections.singletonList("country"), isAreaType);
            if (isAreaType) {
                // Choosing "2" clears the standard item and both expression fields, because their
                // filter now depends on a country. Leaving "2" clears the country instead.
                handle.clearValue(this.getView(), Arrays.asList("standarditem", "valueexpshow", "valueexp"));
            } else {
                handle.clearValue(this.getView(), Collections.singletonList("country"));
            }
        } else if ("country".equals(name)) {
            IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
            // The standard item filter is built from the country, so a new country invalidates the
            // chosen item and the expression.
            handle.clearValue(this.getView(), Arrays.asList("standarditem", "valueexpshow", "valueexp"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        if ("save".equals(formOp)) {
            // The save is cancelled whenever the permission helper returns true for this view.
            boolean cancelDataRight = SWCPermissionServiceHelper.checkCancelDataRight(this.getView());
            if (cancelDataRight) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String key = messageBoxClosedEvent.getCallBackId();
        // Only the value source confirmation is handled here; other callback ids fall through.
        switch (key) {
            case "valuesource":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    // 取值来源切换
                    valueSourceChanged();
                } else {
                    // The value that propertyChanged captured before the switch.
                    String customValue = messageBoxClosedEvent.getCustomVaule();
                    // 不切换时赋值
                    this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setValueNotChanged(getView(), "valuesource", customValue);
                }
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Only the expression editor's close is handled.
        String actionId = event.getActionId();
        if ("hcss_valueexpconfirm".equals(actionId)) {
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            // The return data is null when the editor closes without returning data, and then
            // nothing is written. Otherwise both fields are written only when isOk is true.
            if (null != returnData && (boolean) returnData.get("isOk")) {
                // valueexp holds the id form of the expression and valueexpshow holds the name
                // form, as built in ValueExpPlugin.validateFormula.
                String valueExp = String.valueOf(returnData.get("valueexp"));
                String valueExpShow = String.valueOf(returnData.get("valueexpshow"));
                IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
                handle.setValueNotChanged(getView(), "valueexp", valueExp);
                handle.setValueNotChanged(getView(), "valueexpshow", valueExpShow);
            }
        }
    }

    /**************************************** 私有方法 ****************************************/

    /**
     * 获取国家与地区传参
     *
     * @param entityId
     * @return
     */
    private Map<String, Object> getCountryValueMap(String entityId) {
        // Reads org, area type and country from the current record. It is shared by the lookup
        // filter and the editor filter, which differ only in the entityId.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long orgId = dataEntity.getLong("createorg.id");
        String areaType = dataEntity.getString("areatype");
        Long countryId = dataEntity.getLong("country.id");
        Map<String, Object> param = new HashMap<>(16);
        param.put("orgId", orgId);
        param.put("areaType", areaType);
        param.put("countryId", countryId);
        param.put("entityId", entityId);
        return param;
    }

    private void initData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String valueSource = dataEntity.getString("valuesource");
        // 获取对应取值来源下需显示及设置必填的字段信息
        List<RevenueFieldEnum> revenueFieldEnums = revenueFieldService.getFieldMap().get(valueSource);
        String areaType = dataEntity.getString("areatype");
        // 国家/地区
        boolean isAreaType = "2".equals(areaType);
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        handle.setVisible(this.getView(), Collections.singletonList("country"), isAreaType);
        handle.setMustInput(this.getView(), Collections.singletonList("country"), isAreaType);
        // 界面涉及到的字段
        setVisibleHandle(valueSource, handle, revenueFieldEnums);
        // 设置必填
        setMustInputHandle(valueSource, handle, revenueFieldEnums);
        // The show parameter is cast to BillShowParameter to read whether the bill is new or
        // existing.
        BillOperationStatus billStatus = ((BillShowParameter) getView().getFormShowParameter()).getBillStatus();
        // 新增
        if (BillOperationStatus.ADDNEW == billStatus) {
            // Defaults are applied only to new bills, so values saved on existing records are not
            // overwritten when the form opens.
            setEnableDefaultHandle(handle, revenueFieldEnums);
        }
        // 来源于标准<修改>校验不可修改
        if (!(BillOperationStatus.ADDNEW == billStatus) && IncomeValueSourceEnum.STANDARD.getCode().equals(valueSource)) {
            // On an existing record whose source is standard, the value source can no longer be
            // switched.
            handle.setEnable(this.getView(), Collections.singletonList("valuesource"), Boolean.FALSE);
        }
        // 来源于薪酬项目<复制>校验依赖的标准项是否存在
        if (IncomeValueSourceEnum.REVENUE_FIELD.getCode().equals(valueSource)) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Boolean isCopy = (Boolean) parameter.getCustomParam("iscopy");
            // The check is true only for a new bill opened with the iscopy custom parameter set to
            // true, such as copying a record that uses the revenue field source.
            Boolean isCheckEnable = BillOperationStatus.ADDNEW == billStatus && isCopy != null && isCopy;
            // 解析展示表达式
            String valueExpShow = getValueExpShow(isCheckEnable);
            // An empty display text also clears the stored expression, so the two fields never
            // disagree.
            if (SWCStringUtils.isEmpty(valueExpShow)) {
                handle.setValueNotChanged(getView(), "valueexp", "");
            }
            handle.setValueNotChanged(getView(), "valueexpshow", valueExpShow);
        }
    }

    /**
     * 取值来源切换
     */
    private void valueSourceChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The model already holds the newly confirmed source here.
        String valueSource = dataEntity.getString("valuesource");
        // 获取对应取值来源下需显示及设置必填的字段信息
        List<RevenueFieldEnum> revenueFieldEnums = this.revenueFieldService.getFieldMap().get(valueSource);
        // The order is: clear other sources' fields, set visibility, set required flags, then
        // write defaults. Defaults come last so the clearing cannot wipe them.
        IViewHandle handle = this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE);
        // 清空值
        clearValueHandle(valueSource, handle);
        // 显隐
        setVisibleHandle(valueSource, handle, revenueFieldEnums);
        // 设置必填
        setMustInputHandle(valueSource, handle, revenueFieldEnums);
        // 设置默认值及启禁用
        setEnableDefaultHandle(handle, revenueFieldEnums);
    }

    /**
     * 清除非当前取值来源相关配置字段的值
     *
     * @param valueSource
     * @param handle
     */
    private void clearValueHandle(String valueSource, IViewHandle handle) {
        List<String> clearFields = new ArrayList<>(10);
        // Collects the field codes of every source other than the current one.
        this.revenueFieldService.getFieldMap().forEach((field, list) -> {
            if (!field.equals(valueSource)) {
                clearFields.addAll(list.stream().map(RevenueFieldEnum::getCode).collect(Collectors.toList()));
            }
        });
        handle.clearValue(this.getView(), clearFields);
    }

    /**
     * 【取值来源对应的控件<显示>】
     * 【非取值来源对应的控件<隐藏>】
     *
     * @param valueSource
     * @param handle
     */
    private void setVisibleHandle(String valueSource, IViewHandle handle, List<RevenueFieldEnum> revenueFieldEnums) {
        // 取值来源关联的所有需要显示的字段
        List<String> showControls = revenueFieldEnums == null ? Collections.emptyList()
                : revenueFieldEnums.stream().map(RevenueFieldEnum::getCode).collect(Collectors.toList());
        // 非取值来源关联的所有需要隐藏的字段
        List<String> hideControls = new ArrayList<>(10);
        // Fields of every other source are hidden.
        this.revenueFieldService.getFieldMap().forEach((field, list) -> {
            if (!field.equals(valueSource)) {
                hideControls.addAll(list.stream().map(RevenueFieldEnum::getCode).collect(Collectors.toList()));
            }
        });
        // CONTROL_MAP adds extra controls per source: currencyflex is shown only for the revenue
        // field source and hidden for every other source.
        CONTROL_MAP.forEach((control, list) -> {
            if (control.equals(valueSource)) {
                showControls.addAll(list);
            }
            if (!control.equals(valueSource)) {
                hideControls.addAll(list);
            }
        });
        // Showing runs before hiding, so a code present in both lists ends up hidden.
        handle.setVisible(this.getView(), showControls, Boolean.TRUE);
        handle.setVisible(this.getView(), hideControls, Boolean.FALSE);
    }

    /**
     * 【取值来源关联的<必填>】
     * 【非取值来源关联的<非必填>】
     *
     * @param valueSource
     * @param handle
     */
    private void setMustInputHandle(String valueSource, IViewHandle handle, List<RevenueFieldEnum> revenueFieldEnums) {
        // 取值来源关联的所有必填字段
        List<String> mustInputControls = revenueFieldEnums == null ? Collections.emptyList()
                : revenueFieldEnums.stream().filter(RevenueFieldEnum::isMustInput).map(RevenueFieldEnum::getCode)
                .collect(Collectors.toList());
        // 非取值来源关联的所有非必填字段
        List<String> notMustInputControls = new ArrayList<>(10);
        // Only fields flagged as must-input in other sources are switched back to optional.
        // Unflagged fields keep their current setting.
        this.revenueFieldService.getFieldMap().forEach((field, list) -> {
            if (!field.equals(valueSource)) {
                notMustInputControls.addAll(list.stream().filter(RevenueFieldEnum::isMustInput)
                        .map(RevenueFieldEnum::getCode).collect(Collectors.toList()));
            }
        });
        handle.setMustInput(this.getView(), mustInputControls, Boolean.TRUE);
        handle.setMustInput(this.getView(), notMustInputControls, Boolean.FALSE);
    }

    /**
     * 设置默认值及控件启禁用状态
     *
     * @param handle
     * @param revenueFieldEnums
     */
    private void setEnableDefaultHandle(IViewHandle handle, List<RevenueFieldEnum> revenueFieldEnums) {
        // 拥有默认值的控件
        List<RevenueFieldEnum> defaultControls = revenueFieldEnums == null ? Collections.emptyList()
                : revenueFieldEnums.stream().filter(field -> field.getDefaultValue() != null)
                .collect(Collectors.toList());
        // 设置默认值
        defaultControls.forEach(fieldEnum -> handle.setValueNotChanged(this.getView(), fieldEnum.getCode(), fieldEnum.getDefaultValue()));
        // 清除已禁用的基础资料值
        handle.clearDisabledBaseDataValue(this.getView(), Boolean.FALSE);
    }

    /**
     * 解析展示表达式，按需校验依赖的标准项是否停用
     *
     * @return
     */
    private String getValueExpShow(Boolean isCheckEnable) {
        // Reads the stored expression, which is the id form written by closedCallBack, and
        // delegates parsing to the service.
        String valueExp = this.getModel().getDataEntity().getString("valueexp");
        return this.revenueFieldService.getValueExpShow(valueExp, isCheckEnable);
    }
}
