// Stand-in of the host platform's list view, written for this project.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.EffectLog;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FieldMeta;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListColumn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

// The PC or mobile list of a bill form: the stored rows that match the list plug-ins' filters.
public class ListView extends FormView {
    private final boolean mobile;
    private final List<QFilter> filters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final List<IListColumn> columns = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<Object> shownPks = new ArrayList<>();
    private Object focus;

    public ListView(FormMeta meta, FormShowParameter param, FormView parent, boolean mobile) {
        super(meta, param, parent, mobile ? meta.mobileListPlugins : meta.listPlugins);
        this.mobile = mobile;
        controls.putIfAbsent("billlistap", new BillList().init(this, "billlistap"));
        // a filter on the main org starts at the logged-in user's org
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
        String org = user == null ? null : user.getString("org.name");
        String mainOrgFilter = EntityMetadataCache.getDataEntityType(meta.entity).getMainOrg() + ".name";
        meta.filters.forEach(f -> {
            CommonFilterColumn column = new CommonFilterColumn(f);
            column.setDefaultValue(f.equals(mainOrgFilter) ? org : null);
            filterColumns.add(column);
        });
        meta.columns.forEach(key -> columns.add(new Column(key)));
    }

    @Override
    protected boolean start() {
        if (!preOpen()) {
            return false;
        }
        SetFilterEvent setFilter = new SetFilterEvent(getControl("billlistap"));
        each(p -> p.setFilter(setFilter));
        filters.addAll(setFilter.getCustomQFilters());
        if (!mobile) {
            FilterContainerInitArgs init = new FilterContainerInitArgs(filterColumns);
            each(p -> p.filterContainerInit(init));
            BeforeCreateListColumnsArgs create = new BeforeCreateListColumnsArgs(columns);
            each(p -> p.beforeCreateListColumns(create));
            meta.combos.forEach((key, values) -> {
                ListColumnCompareTypesSetEvent event = new ListColumnCompareTypesSetEvent(key,
                        values.stream().map(ValueMapItem::new).collect(Collectors.toCollection(ArrayList::new)));
                each(p -> p.listColumnCompareTypesSet(event));
                EffectLog.add("filter choices of " + key + ": "
                        + event.getComboItems().stream().map(ValueMapItem::getValue).collect(Collectors.toList()));
            });
        }
        EventObject e = new EventObject(this);
        each(p -> p.beforeBindData(e));
        each(p -> p.afterBindData(e));
        showRows();
        return true;
    }

    public void showRows() {
        List<QFilter> all = filters();
        EffectLog.add("list " + param.getFormId() + (mobile ? " (mobile)" : "") + where(all));
        if (!mobile && !columns.isEmpty()) {
            EffectLog.add("  columns " + columns);
        }
        shownPks.clear();
        for (DynamicObject row : BusinessDataServiceHelper.load(meta.entity, "", all.toArray(new QFilter[0]))) {
            shownPks.add(row.getPkValue());
            EffectLog.add("  row " + row.getPkValue() + ": " + columns.stream()
                    .map(c -> fmt(row.get(c.getListFieldKey()))).collect(Collectors.joining(", ")));
        }
    }

    // the plug-ins' filters, the filter bar's values and the filter the opener passed
    private List<QFilter> filters() {
        List<QFilter> all = new ArrayList<>(filters);
        for (FilterColumn column : filterColumns) {
            List<Object> values = column.getDefaultValues();
            if (!values.isEmpty()) {
                all.add(values.size() == 1 ? new QFilter(column.getFieldName(), "=", values.get(0))
                        : new QFilter(column.getFieldName(), "in", values));
            }
        }
        QFilter passed = param instanceof ListShowParameter ? ((ListShowParameter) param).getListFilterParameter().getFilter() : null;
        if (passed != null) {
            all.add(passed);
        }
        return all;
    }

    // a row as the list last showed it: a change in the store shows after a refresh
    private Object shown(Object pk) {
        if (shownPks.contains(pk)) {
            return pk;
        }
        throw new IllegalArgumentException("the list shows no row " + pk);
    }

    public String getBillFormId() {
        return meta.id;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focus == null ? null : new ListSelectedRow(focus);
    }

    public void select(List<Object> pks) {
        selected.clear();
        pks.forEach(pk -> selected.add(new ListSelectedRow(shown(pk))));
        focus = pks.isEmpty() ? null : pks.get(pks.size() - 1);
    }

    // a click on a hyperlink cell; unless a plug-in cancels it the bill opens for editing
    public void link(String field, Object pk) {
        focus = shown(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(field, new HyperLinkClickEvent(getControl("billlistap")));
        each(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(meta.id);
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.EDIT);
            showForm(bill);
        }
    }

    // a picker in the filter bar on the base data that the field path ends at
    public void filterF7(String path) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(meta.entity);
        String ref = null;
        for (String part : path.split("\\.")) {
            FieldMeta field = "fbasedataid".equals(part) ? null : type.getField(part);
            if (field != null && field.getRef() == null) {
                break;
            }
            if (field != null) {
                ref = field.getRef();
                type = EntityMetadataCache.getDataEntityType(ref);
            }
        }
        if (ref == null) {
            throw new IllegalArgumentException(meta.entity + " has no base data field " + path);
        }
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(path);
        each(p -> p.filterContainerBeforeF7Select(event));
        pick(path, ref, event.getQfilters());
    }

    @Override
    protected void operate(String key, OperationResult result) {
        if ("refresh".equals(key)) {
            showRows();
            return;
        }
        if (selected.isEmpty()) {
            // only host work needs rows: any other operation succeeds for none
            if (HOST_OPS.contains(key)) {
                result.addErrorMessage("Select rows first.");
            }
            return;
        }
        for (ListSelectedRow row : selected) {
            DynamicObject record = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), meta.entity);
            if (record == null) {
                result.addErrorMessage("No record " + row.getPrimaryKeyValue() + ".");
            } else {
                hostWork(record, key);
                result.getSuccessPkIds().add(record.getPkValue());
            }
        }
    }

    private static class Column implements IListColumn {
        private final String key;
        private boolean fixed;

        Column(String key) {
            this.key = key;
        }

        @Override
        public String getListFieldKey() {
            return key;
        }

        @Override
        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }

        @Override
        public String toString() {
            return key + (fixed ? " (fixed)" : "");
        }
    }
}
