// Stand-in of the host platform's form view, written for this project.
package kd.bos.mvc;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.EffectLog;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// One open form: its plug-ins, model, controls and their state. It plays the host's order of events.
public class FormView implements IFormView {
    public static FormView current;
    // what the answer to the open confirm box does
    private static Consumer<Boolean> confirm;
    private static int pages;

    public final FormMeta meta;
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new LinkedHashMap<>();
    public final Map<String, Boolean> must = new LinkedHashMap<>();
    protected final FormShowParameter param;
    protected final FormView parent;
    protected final FormView back = current;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final BillModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMeta = new HashMap<>();
    private final String pageId = "page" + ++pages;
    private Object returnData;

    protected FormView(FormMeta meta, FormShowParameter param, FormView parent, List<String> pluginClasses) {
        this.meta = meta;
        this.param = param;
        this.parent = parent;
        MainEntityType type = meta.entity == null || this instanceof ListView ? null
                : EntityMetadataCache.getDataEntityType(meta.entity);
        model = type == null ? null : new BillModel(this, type);
        if (type != null) {
            addFieldControls(type, type.getMainOrg());
        }
        addControls(meta);
        meta.must.forEach(key -> must.put(key, true));
        for (String name : pluginClasses) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) create(name);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    // opens the form of the parameter (a list for a list parameter); null when preOpenForm cancels
    public static FormView open(FormShowParameter param, FormView parent) {
        FormMeta meta = FormMeta.get(param.getFormId());
        FormView view = param instanceof ListShowParameter
                ? new ListView(meta, param, parent, param instanceof MobileListShowParameter)
                : new FormView(meta, param, parent, meta.plugins);
        return view.start() ? view : null;
    }

    private void addFieldControls(MainEntityType type, String mainOrg) {
        type.getFields().forEach((key, field) -> {
            controls.put(key, newControl(key.equals(mainOrg) ? "mainorg" : field.getType()).init(this, key));
            if ("entry".equals(field.getType())) {
                addFieldControls(type.getEntryType(key), "");
            }
        });
    }

    protected void addControls(FormMeta form) {
        form.controls.forEach((key, type) -> controls.put(key, newControl(type).init(this, key)));
    }

    private static Control newControl(String type) {
        switch (type) {
            case "text":
                return new TextEdit();
            case "basedata":
                return new BasedataEdit();
            case "mulbasedata":
                return new MulBasedataEdit();
            case "mainorg":
                return new MainOrgEdit();
            case "label":
                return new Label();
            case "attachment":
                return new AttachmentPanel();
            case "split":
                return new SplitContainer();
            case "container":
                return new Container();
            case "tree":
                return new TreeView();
            case "billlist":
                return new BillList();
            case "entry":
            case "button":
                return new Control();
            default:
                return new FieldEdit();
        }
    }

    // the entity field (header or entry) of a key; null when the form has none
    public FieldMeta field(String key) {
        return model == null ? null : model.getDataEntityType().getField(key);
    }

    // a control by key; a key only registered for clicks becomes a button
    public Control control(String key) {
        return controls.computeIfAbsent(key, k -> new Control().init(this, k));
    }

    public void each(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    // initialize, registerListener and preOpenForm; false (and its message) when cancelled
    protected boolean preOpen() {
        EventObject e = new EventObject(this);
        each(AbstractFormPlugin::initialize);
        each(p -> p.registerListener(e));
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(param);
        each(p -> p.preOpenForm(args));
        if (args.isCancel()) {
            EffectLog.add("open " + meta.id + " cancelled: " + args.getCancelMessage());
            return false;
        }
        if (!meta.id.equals(param.getFormId())) {
            EffectLog.add("form " + meta.id + " shown as " + param.getFormId());
            addControls(FormMeta.get(param.getFormId()));
        }
        current = this;
        return true;
    }

    protected boolean start() {
        if (!preOpen()) {
            return false;
        }
        EffectLog.add("form " + meta.id + " (" + meta.kind + ") opened");
        try {
            bind();
        } catch (RuntimeException e) {
            current = back;
            throw e;
        }
        return true;
    }

    // new data or the stored record, then the bind events
    protected void bind() {
        EventObject e = new EventObject(this);
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (model != null && pk != null) {
            model.load(pk);
            if (param.getStatus() == OperationStatus.ADDNEW) {
                model.copyAsNew();
            } else {
                // a stored record's attachment panels show its attachments
                controls.forEach((key, c) -> {
                    if (c instanceof AttachmentPanel) {
                        ((AttachmentPanel) c).bindData(AttachmentServiceHelper.getAttachments(meta.id, pk, key));
                    }
                });
                each(p -> p.afterLoadData(e));
            }
        } else {
            if (model != null) {
                model.createNewData();
                model.beginInit();
                meta.defaults.forEach(model::setValue);
                model.endInit();
            }
            each(p -> p.afterCreateNewData(e));
            // what the new data holds after its creation events is its unchanged state
            if (model != null) {
                model.setDataChanged(false);
            }
        }
        each(p -> p.beforeBindData(e));
        each(p -> p.afterBindData(e));
    }

    public void firePropertyChanged(String key, Object oldValue, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData(oldValue, newValue));
        each(p -> p.propertyChanged(args));
        Control control = controls.get(key);
        if (control instanceof MainOrgEdit) {
            ((MainOrgEdit) control).orgListeners.forEach(l -> l.afterChangeMainOrg(new AfterChangeMainOrgEventArgs()));
        }
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    /**
     * Only the plug-in events and the fixed host work of operate run here; the platform carries
     * out the operation as it is configured in the form's metadata.
     */
    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        FormOperate operate = new FormOperate(key, option, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            EffectLog.add("operation " + key + " cancelled");
            return result;
        }
        operate(key, result);
        EffectLog.add("operation " + key + (result.isSuccess() ? " succeeded " + result.getSuccessPkIds()
                : " failed: " + String.join("; ", result.getErrorMessages())));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        each(p -> p.afterDoOperation(after));
        return result;
    }

    // the host's own work of an operation on this form's record
    protected void operate(String key, OperationResult result) {
        if ("refresh".equals(key)) {
            bind();
            return;
        }
        DynamicObject data = model == null ? null : model.getDataEntity();
        if (data == null) {
            return;
        }
        if ("save".equals(key) || "submit".equals(key)) {
            must.forEach((field, isMust) -> {
                if (isMust && !Boolean.FALSE.equals(visible.get(field))
                        && model.getDataEntityType().getFields().containsKey(field) && blank(data.get(field))) {
                    result.addErrorMessage(field + " is required.");
                }
            });
            if (!result.isSuccess()) {
                return;
            }
        }
        // a dialog has no stored record: past the must-input check, no host work
        if ("dynamic".equals(meta.kind)) {
            return;
        }
        if (hostWork(data, key)) {
            model.setDataChanged(false);
            if (param instanceof BillShowParameter && !"delete".equals(key)) {
                ((BillShowParameter) param).setPkId(data.getPkValue());
                param.setStatus(OperationStatus.EDIT);
            }
        }
        if (data.getLong("id") != 0L) {
            result.getSuccessPkIds().add(data.getPkValue());
        }
    }

    // the operations that do host work on the records (see hostWork); any other key does none
    protected static final List<String> HOST_OPS = Arrays.asList("delete", "save", "submit", "unsubmit",
            "unsubmitmob", "unaudit", "abandoned", "abandonmob", "audit", "enable", "disable");

    // stores the effect of save, submit, unsubmit, abandon, audit, unaudit, enable, disable and delete; false for other keys
    protected boolean hostWork(DynamicObject data, String key) {
        MainEntityType type = data.getDataEntityType();
        Map<String, FieldMeta> fields = type.getFields();
        String status = fields.containsKey("billstatus") ? "billstatus" : fields.containsKey("status") ? "status" : null;
        String value;
        switch (key) {
            case "delete":
                DeleteServiceHelper.delete(type.getName(), new QFilter[]{new QFilter("id", "=", data.getPkValue())});
                return true;
            case "save":
                value = status == null || !blank(data.get(status)) ? null : "A";
                if (fields.containsKey("creator") && blank(data.get("creator"))) {
                    data.set("creator", RequestContext.get().getCurrUserId());
                    data.set("createtime", new Date());
                }
                break;
            case "submit":
                value = "B";
                break;
            case "unsubmit":
            case "unsubmitmob":
            case "unaudit":
                value = "A";
                break;
            case "abandoned":
            case "abandonmob":
                value = "F";
                break;
            case "audit":
                value = "C";
                break;
            case "enable":
            case "disable":
                if (!fields.containsKey("enable")) {
                    return false;
                }
                data.set("enable", "enable".equals(key) ? "1" : "0");
                value = null;
                break;
            default:
                return false;
        }
        if (value != null && status != null) {
            data.set(status, value);
        }
        meta.opSets.getOrDefault(key, Collections.emptyMap()).forEach(data::set);
        SaveServiceHelper.save(new DynamicObject[]{data});
        return true;
    }

    static boolean blank(Object value) {
        return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    public static void answer(boolean yes) {
        Consumer<Boolean> box = confirm;
        confirm = null;
        if (box == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        box.accept(yes);
    }

    public void f7(String key) {
        FieldMeta field = field(key);
        Control control = controls.get(key);
        if (field == null || !(control instanceof BasedataEdit)) {
            throw new IllegalArgumentException(meta.id + " has no base data field " + key);
        }
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(() -> key);
        new ArrayList<>(((BasedataEdit) control).f7Listeners).forEach(l -> l.beforeF7Select(event));
        if (event.isCancel()) {
            EffectLog.add("picker " + key + " cancelled");
        } else {
            pick(key, field.getRef(), event.getCustomQFilters());
        }
    }

    // a picker shows the enabled (and audited) records of the entity that match the filters
    public static void pick(String key, String entity, List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        Map<String, FieldMeta> fields = EntityMetadataCache.getDataEntityType(entity).getFields();
        if (fields.containsKey("enable")) {
            all.add(new QFilter("enable", "=", "1"));
        }
        if (fields.containsKey("status")) {
            all.add(new QFilter("status", "=", "C"));
        }
        EffectLog.add("picker " + key + " on " + entity + where(all));
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, "", all.toArray(new QFilter[0]))) {
            EffectLog.add("  " + fmt(record));
        }
    }

    public static String where(List<QFilter> filters) {
        return filters.isEmpty() ? "" : " where " + filters.stream().map(String::valueOf)
                .map(f -> filters.size() > 1 && f.contains(" OR ") ? "(" + f + ")" : f).collect(Collectors.joining(" AND "));
    }

    public void click(String key) {
        Control control = controls.get(key);
        if (control == null || control.clicks.isEmpty()) {
            throw new IllegalArgumentException(meta.id + " has nothing to click at " + key);
        }
        if (Boolean.FALSE.equals(visible.get(key))) {
            throw new IllegalArgumentException(key + " is hidden");
        }
        EventObject event = new EventObject(control);
        new ArrayList<>(control.clicks).forEach(l -> l.click(event));
    }

    public void node(String id) {
        for (Control control : controls.values()) {
            if (control instanceof TreeView && !((TreeView) control).listeners.isEmpty()) {
                if (!((TreeView) control).shows(id)) {
                    throw new IllegalArgumentException("the tree shows no node " + id);
                }
                TreeNodeEvent event = new TreeNodeEvent(control, id);
                new ArrayList<>(((TreeView) control).listeners).forEach(l -> l.treeNodeClick(event));
                return;
            }
        }
        throw new IllegalArgumentException(meta.id + " has no tree");
    }

    // the value (or entry rows), visible, enabled and must-input state of a key, for the show verb
    public String describe(String key) {
        StringBuilder s = new StringBuilder(key);
        FieldMeta field = field(key);
        if (field == null && !"id".equals(key) && !controls.containsKey(key) && !visible.containsKey(key)
                && !enabled.containsKey(key) && !controlMeta.containsKey(key)) {
            throw new IllegalArgumentException(meta.id + " has no control " + key);
        }
        if ("id".equals(key) && model != null) {
            s.append(" = ").append(model.getDataEntity().getPkValue());
        } else if (field != null) {
            String entry = model.entryOf(key);
            s.append(" = ").append(entry == null ? fmt(model.getValue(key)) : model.getEntryEntity(entry).stream()
                    .map(row -> fmt(row.get(key))).collect(Collectors.toList()));
        }
        s.append(", visible ").append(visible.getOrDefault(key, true)).append(", enabled ")
                .append(enabled.getOrDefault(key, true)).append(", must ").append(must.getOrDefault(key, false));
        enabled.forEach((k, v) -> {
            if (k.startsWith(key + "#")) {
                s.append(", row ").append(k.substring(key.length() + 1)).append(v ? " enabled" : " disabled");
            }
        });
        Control control = controls.get(key);
        if (control != null && !control.toString().isEmpty()) {
            s.append(", ").append(control);
        }
        if (controlMeta.containsKey(key)) {
            s.append(", metadata ").append(controlMeta.get(key));
        }
        return s.toString();
    }

    public static String fmt(Object value) {
        if (value == null) {
            return "-";
        }
        if (value instanceof DynamicObjectCollection) {
            List<String> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(row.containsProperty("fbasedataid") ? fmt(row.get("fbasedataid")) : fmtRow(row));
            }
            return rows.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            String name = record.containsProperty("name") ? record.getString("name") : null;
            return record.getPkValue() + (name == null ? "" : " " + name);
        }
        if (value instanceof Map) {
            StringJoiner map = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> map.add(k + "=" + fmt(v)));
            return map.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
        return text.length() > 80 ? text.substring(0, 77) + "..." : text;
    }

    private static String fmtRow(DynamicObject row) {
        StringJoiner s = new StringJoiner(", ", "{", "}");
        row.getDataEntityType().getFields().keySet().forEach(k -> s.add(k + "=" + fmt(row.get(k))));
        return s.toString();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return meta.entity;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * Only the model can be served here, and any other class gives null; the platform's view also
     * serves other services, such as its client proxy IClientViewProxy.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(model) ? (T) model : null;
    }

    /**
     * Each call wraps this view object's in-memory map, so values last only as long as this
     * object; the platform keeps a page's cache on the server across the requests of that page.
     */
    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    /**
     * This and the two setEnable methods below only record flags, which describe and the
     * must-input check read; the platform sends these changes to the client.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMeta.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    // the stand-in draws nothing: the state is read by the show verb
    @Override
    public void updateView() {
    }

    /**
     * This draws nothing either; the platform sends the control's current state to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        String pk = parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null
                ? " pk " + ((BillShowParameter) parameter).getPkId() : "";
        EffectLog.add("show form " + parameter.getFormId() + " (" + parameter.getOpenStyle().getShowType() + ")" + pk
                + (parameter.getCustomParams().isEmpty() ? "" : " " + fmt(parameter.getCustomParams())));
        open(parameter, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        EffectLog.add("return to parent " + fmt(data));
    }

    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent();
        each(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            return;
        }
        EffectLog.add("close " + param.getFormId());
        if (current == this) {
            current = parent != null ? parent : back;
        }
        CloseCallBack callBack = param.getCloseCallBack();
        if (parent != null && callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    @Override
    public void showOperationResult(OperationResult result) {
        EffectLog.add("operation result: " + (result.isSuccess() ? "success" : "failed")
                + (result.getMessage() == null ? "" : " " + result.getMessage())
                + (result.getErrorMessages().isEmpty() ? "" : " " + result.getErrorMessages()));
    }

    /**
     * This, the tip and the message below only write the text to the effect log; the platform
     * shows it to the user.
     */
    @Override
    public void showErrorNotification(String message) {
        EffectLog.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        EffectLog.add("tip: " + message);
    }

    @Override
    public void showMessage(String message) {
        EffectLog.add("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, String customValue) {
        EffectLog.add("confirm" + (listener == null ? "" : " [" + listener.getCallBackId() + "]") + " (" + options + "): " + message);
        confirm = yes -> {
            if (listener == null) {
                return;
            }
            MessageBoxResult result = yes ? MessageBoxResult.Yes : options == MessageBoxOptions.OKCancel
                    ? MessageBoxResult.Cancel : MessageBoxResult.No;
            MessageBoxClosedEvent event = new MessageBoxClosedEvent(listener.getCallBackId(), result, customValue);
            if (listener.getPlugin() != null) {
                ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
            } else {
                each(p -> p.confirmCallBack(event));
            }
        };
    }

    /**
     * The address is only logged; the platform has the client open it.
     */
    @Override
    public void openUrl(String url) {
        EffectLog.add("open url " + url);
    }

    /**
     * The address is only logged; the platform has the client download the file.
     */
    @Override
    public void download(String url) {
        EffectLog.add("download " + url);
    }

    /**
     * The attachment is only logged; the platform shows a preview of it on the client.
     */
    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        EffectLog.add("preview " + fmt(attachment));
    }
}
