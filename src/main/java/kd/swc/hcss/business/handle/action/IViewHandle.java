/*
 * Declares every view call with a default that throws UnsupportedOperationException naming the
 * concrete class. Each handle overrides only its own calls, so a call on the wrong handle fails at
 * once instead of quietly doing nothing.
 */
package kd.swc.hcss.business.handle.action;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.list.IListColumn;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Every call the plug-ins make on a view handle. Each handle implements its own calls; the others
 * fail, because the plug-in asked the wrong kind of handle.
 */
public interface IViewHandle {

    /**
     * FieldsHandle fires change events only when fire is Boolean.TRUE; null and false both set the
     * value silently.
     */
    default void setValue(IFormView view, String key, Object value, Boolean fire) {
        throw unsupported();
    }

    default void setValueNotChanged(IFormView view, String key, Object value) {
        throw unsupported();
    }

    default void setLabValue(IFormView view, String labelKey, String text) {
        throw unsupported();
    }

    default void setVisible(IFormView view, List<String> keys, Boolean visible) {
        throw unsupported();
    }

    default void setEnable(IFormView view, List<String> keys, Boolean enable) {
        throw unsupported();
    }

    default void setMustInput(IFormView view, List<String> keys, Boolean mustInput) {
        throw unsupported();
    }

    default void clearValue(IFormView view, List<String> keys) {
        throw unsupported();
    }

    default void clearDisabledBaseDataValue(IFormView view, Boolean fire) {
        throw unsupported();
    }

    default void setFixed(IFormView view, List<? extends IListColumn> listColumns, List<String> fieldKeys) {
        throw unsupported();
    }

    /**
     * FormHandle fills the given parameter and returns it as the result's data; it does not show
     * the form itself.
     */
    default BaseResult<?> showForm(FormShowParameter parameter, String formId, ShowType showType,
            CloseCallBack closeCallBack, Map<String, Object> customParams) {
        throw unsupported();
    }

    default void showSecondConfirm(IFormView view, String message, ConfirmCallBackListener listener, String customValue) {
        throw unsupported();
    }

    default void invokeOtherViewOperation(IFormView view, IFormView otherView, String operationKey) {
        throw unsupported();
    }

    default void showOperationResultForm(IFormView view, ErrorLevel level, String operationName, String title,
            List<String> messages) {
        throw unsupported();
    }

    /**
     * Each map becomes one new row, from field key to value.
     */
    default void batchCreateNewEntryRow(IFormView view, String entryKey, List<Map<String, Object>> rows) {
        throw unsupported();
    }

    /** rows: the row indexes to delete; null deletes all rows. */
    default void deleteEntry(IDataModel model, String entryKey, int[] rows) {
        throw unsupported();
    }

    /**
     * TreeViewHandle returns a new list sorted by node text.
     */
    default BaseResult<?> getTreeView(List<TreeNode> nodes) {
        throw unsupported();
    }

    /**
     * CountryHandle reads entityId, countryId, areaType and orgId from params and returns a
     * QFilter as data, or a failed result when area type "2" has no country.
     */
    default BaseResult<?> getFilter(Map<String, Object> params) {
        throw unsupported();
    }

    /**
     * This is a private interface method. getClass gives the implementing class, so the message
     * names the handle that was called, such as FormHandle.
     */
    private UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException(getClass().getSimpleName() + " does not handle this call");
    }
}
