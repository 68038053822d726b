// Stand-in of the host platform's error level, written for this project.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning
}
