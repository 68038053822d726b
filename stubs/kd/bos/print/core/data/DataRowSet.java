// Stand-in of the host platform's print data row, written for this project.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;

import kd.bos.print.core.data.field.Field;

public class DataRowSet extends LinkedHashMap<String, Field> {
}
