package kd.swc.hcss.common.util;

/**
 * The outcome of a module check or service call: success, a message, data, and whether a failure
 * only asks the user to confirm (a tip) rather than stops.
 */
public class BaseResult<T> {
    private boolean success;
    private boolean tip;
    private String message;
    private T data;

    public BaseResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static <T> BaseResult<T> ok(T data) {
        return new BaseResult<>(true, null, data);
    }

    public static <T> BaseResult<T> fail(String message) {
        return new BaseResult<>(false, message, null);
    }

    public static <T> BaseResult<T> tip(String message) {
        BaseResult<T> result = new BaseResult<>(false, message, null);
        result.tip = true;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTip() {
        return tip;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
