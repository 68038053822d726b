// Stand-in of the host platform's form view, written for this project.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    String getPageId();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    IPageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView();

    void updateView(String key);

    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void showOperationResult(OperationResult result);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, String customValue);

    void openUrl(String url);

    void download(String url);

    void previewAttachment(Map<String, Object> attachment);
}
