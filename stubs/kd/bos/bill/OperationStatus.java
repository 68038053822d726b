// Stand-in of the host platform's form status, written for this project.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
