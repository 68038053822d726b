// Stand-in of the host platform's bill list control, written for this project.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    public String getBillFormId() {
        return ((ListView) view).getBillFormId();
    }

    public Object getFocusRowPkId() {
        return ((ListView) view).getCurrentSelectedRowInfo().getPrimaryKeyValue();
    }
}
