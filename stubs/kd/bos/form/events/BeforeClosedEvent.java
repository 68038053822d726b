// Stand-in of the host platform's before-close event, written for this project.
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
