package kd.swc.hcss.common.enums;

/**
 * Where a revenue field takes its value from: a standard salary item, or an expression over other
 * revenue fields. The code is the value of the revenue field's "valuesource" combo.
 */
public enum IncomeValueSourceEnum {
    STANDARD("1"),
    REVENUE_FIELD("2");

    private final String code;

    IncomeValueSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
