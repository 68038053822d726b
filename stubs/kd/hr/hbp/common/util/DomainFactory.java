// Stand-in of the HR platform library's service factory, written for this project.
package kd.hr.hbp.common.util;

public class DomainFactory {

    public static <T> T getInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
