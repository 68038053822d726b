// Stand-in of the host platform's bill status, written for this project.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
