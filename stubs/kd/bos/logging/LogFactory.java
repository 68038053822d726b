// Stand-in of the host platform's logger factory, written for this project: info goes nowhere, so the output shows only effects.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return (format, args) -> { };
    }
}
