package kd.swc.hcss.business.handle.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Forms, confirm boxes and results shown on a view.
 */
public class FormHandle implements IViewHandle {
    private static final String PROJECT = "swc-hcss-business";

    /** Fills the given parameter (callers show that same object) and returns it as data. */
    @Override
    public BaseResult<?> showForm(FormShowParameter parameter, String formId, ShowType showType,
            CloseCallBack closeCallBack, Map<String, Object> customParams) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        if (customParams != null) {
            customParams.forEach(parameter::setCustomParam);
        }
        return BaseResult.ok(parameter);
    }

    @Override
    public void showSecondConfirm(IFormView view, String message, ConfirmCallBackListener listener, String customValue) {
        view.showConfirm(message, MessageBoxOptions.YesNo, listener, customValue);
    }

    /** Asks whether to close and drop the unsaved changes. */
    public void showOperationResultConfirm(IFormView view, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("The data has changed. Close without saving?",
                "FormHandle_0", PROJECT), MessageBoxOptions.YesNo, listener);
    }

    /** A tip becomes a yes/no confirm answered to the listener; any other failure with a message an error. */
    public void dealOperationResult(IFormView view, BaseResult<?> result, ConfirmCallBackListener listener) {
        if (result.isSuccess() || result.getMessage() == null) {
            return;
        }
        if (result.isTip()) {
            view.showConfirm(result.getMessage(), MessageBoxOptions.YesNo, listener);
        } else {
            view.showErrorNotification(result.getMessage());
        }
    }

    @Override
    public void showOperationResultForm(IFormView view, ErrorLevel level, String operationName, String title,
            List<String> messages) {
        OperationResult result = new OperationResult();
        result.setMessage(operationName + ": " + title);
        messages.forEach(message -> result.addErrorMessage(level + ": " + message));
        // After the messages: only an error level makes the result a failure, a warning is a success.
        result.setSuccess(level != ErrorLevel.Error);
        view.showOperationResult(result);
    }

    /** Previews each file that the print task produced. */
    public void printPreview(IFormView view, String taskId, List<PrtTaskResult.Attach> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            view.showTipNotification(String.format(ResManager.loadKDString("Print task %s produced no file.",
                    "FormHandle_1", PROJECT), taskId));
            return;
        }
        for (PrtTaskResult.Attach attach : attachments) {
            Map<String, Object> attachment = new HashMap<>(4);
            attachment.put("name", attach.getAttachName());
            attachment.put("url", attach.getFilePath());
            view.previewAttachment(attachment);
        }
    }

    @Override
    public void invokeOtherViewOperation(IFormView view, IFormView otherView, String operationKey) {
        if (otherView != null) {
            otherView.invokeOperation(operationKey);
        }
    }
}
