// Stand-in of the host platform's logger, written for this project.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);
}
