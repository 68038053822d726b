// Stand-in of the host platform's after-operation event, written for this project.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult result;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult result) {
        super(source);
        this.result = result;
    }

    public String getOperateKey() {
        return ((FormOperate) getSource()).getOperateKey();
    }

    public OperationResult getOperationResult() {
        return result;
    }
}
