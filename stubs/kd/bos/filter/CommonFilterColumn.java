// Stand-in of the host platform's common filter column, written for this project.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;

public class CommonFilterColumn extends FilterColumn {
    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public void setDefaultValues(Object... values) {
        this.values = new ArrayList<>(Arrays.asList(values));
    }
}
