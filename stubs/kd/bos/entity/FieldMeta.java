// Stand-in of the host platform's field metadata, written for this project.
package kd.bos.entity;

public class FieldMeta {

    private final String key;
    private final String type;
    private final String ref;

    public FieldMeta(String key, String type, String ref) {
        this.key = key;
        this.type = type;
        this.ref = ref;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getRef() {
        return ref;
    }
}
