package kd.swc.hcss.common.entity;

/**
 * One token of a revenue field expression. For a field, text is what stands between the brackets
 * (a name in the shown form, an id in the stored form) and id is the field's id once known.
 */
public class ExpressionDTO {
    public static final String NUMBER = "number";
    public static final String OPERATOR = "operator";
    public static final String LEFT = "(";
    public static final String RIGHT = ")";
    public static final String FIELD = "field";

    private final String type;
    private final String text;
    private String id;

    public ExpressionDTO(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isField() {
        return FIELD.equals(type);
    }
}
