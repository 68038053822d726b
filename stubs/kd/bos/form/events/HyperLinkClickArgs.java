// Stand-in of the host platform's hyperlink event, written for this project.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final String fieldName;
    private final HyperLinkClickEvent event;
    private boolean cancel;

    public HyperLinkClickArgs(String fieldName, HyperLinkClickEvent event) {
        this.fieldName = fieldName;
        this.event = event;
    }

    public String getFieldName() {
        return fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return event;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
