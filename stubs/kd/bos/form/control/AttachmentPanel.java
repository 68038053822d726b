// Stand-in of the host platform's attachment panel, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> data = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(data);
    }

    public void remove(Map<String, Object> attachment) {
        data.remove(attachment);
    }

    public void bindData(List<Map<String, Object>> attachments) {
        data.clear();
        data.addAll(attachments);
    }

    @Override
    public String toString() {
        return "attachments " + data;
    }
}
