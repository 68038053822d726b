// Stand-in of the host platform's attachment service, written for this project: bos_attachment rows of the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentServiceHelper {

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        QFilter[] filters = {new QFilter("formid", "=", formId), new QFilter("pk", "=", pk), new QFilter("panel", "=", panelKey)};
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("bos_attachment", "", filters)) {
            // Only name and url are set in this stub; the platform's attachment maps carry more
            // keys, such as size and type.
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            list.add(attachment);
        }
        return list;
    }

    public static void saveAttachment(String formId, Object pk, String panelKey, String name, String url) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
        row.set("formid", formId);
        row.set("pk", pk);
        row.set("panel", panelKey);
        row.set("name", name);
        row.set("url", url);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
