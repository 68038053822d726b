// Stand-in of the host platform's bill show parameter, written for this project.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        if (getStatus() == OperationStatus.ADDNEW || pkId == null) {
            return BillOperationStatus.ADDNEW;
        }
        return getStatus() == OperationStatus.VIEW ? BillOperationStatus.VIEW : BillOperationStatus.EDIT;
    }
}
