// Stand-in of the HR platform library's JSON helper, written for this project.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    public static Long getLongValOfCustomParam(Object customParamValue) {
        if (customParamValue instanceof Number) {
            return ((Number) customParamValue).longValue();
        }
        String s = customParamValue == null ? "" : customParamValue.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }
}
