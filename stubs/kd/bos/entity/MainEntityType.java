// Stand-in of the host platform's entity metadata, written for this project.
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType {

    private final String name;
    private final String mainOrg;
    private final String billNo;
    private final Map<String, FieldMeta> fields = new LinkedHashMap<>();
    // row types of the entries and of the multi-base-data fields
    private final Map<String, MainEntityType> rowTypes = new HashMap<>();

    public MainEntityType(String name, String mainOrg, String billNo) {
        this.name = name;
        this.mainOrg = mainOrg == null ? "" : mainOrg;
        this.billNo = billNo;
    }

    void addField(String key, String spec) {
        int i = spec.indexOf(':');
        String type = i < 0 ? spec : spec.substring(0, i);
        String ref = i < 0 ? null : spec.substring(i + 1);
        fields.put(key, new FieldMeta(key, type, ref));
        if ("mulbasedata".equals(type)) {
            MainEntityType row = new MainEntityType(key, null, null);
            row.addField("fbasedataid", "basedata:" + ref);
            row.addField("fbasedataid_id", "long");
            rowTypes.put(key, row);
        }
    }

    void addEntry(String key, MainEntityType rowType) {
        fields.put(key, new FieldMeta(key, "entry", null));
        rowTypes.put(key, rowType);
    }

    public String getName() {
        return name;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public String getBillNo() {
        return billNo;
    }

    public Map<String, FieldMeta> getFields() {
        return fields;
    }

    public FieldMeta getField(String key) {
        FieldMeta field = fields.get(key);
        if (field != null) {
            return field;
        }
        for (FieldMeta f : fields.values()) {
            if ("entry".equals(f.getType()) && (field = rowTypes.get(f.getKey()).getField(key)) != null) {
                return field;
            }
        }
        return null;
    }

    public MainEntityType getEntryType(String entryKey) {
        return rowTypes.get(entryKey);
    }
}
