package kd.swc.hcss.common.enums;

/**
 * The revenue field form's fields that belong to one value source: shown, and required when
 * mustInput, only for that source; defaultValue (null = none) is set when the source is chosen.
 */
public enum RevenueFieldEnum {
    STANDARD_ITEM("standarditem", IncomeValueSourceEnum.STANDARD, true, null),
    VALUE_EXP_SHOW("valueexpshow", IncomeValueSourceEnum.REVENUE_FIELD, true, null),
    VALUE_EXP("valueexp", IncomeValueSourceEnum.REVENUE_FIELD, false, null),
    CURRENCY("currency", IncomeValueSourceEnum.REVENUE_FIELD, true, null),
    EXRATE_TABLE("exratetable", IncomeValueSourceEnum.REVENUE_FIELD, true, null),
    // "0": the rate of the calculation day; "1": a date asked for when the income is checked.
    EXRATE_DATE("exratedate", IncomeValueSourceEnum.REVENUE_FIELD, true, "0");

    private final String code;
    private final IncomeValueSourceEnum valueSource;
    private final boolean mustInput;
    private final Object defaultValue;

    RevenueFieldEnum(String code, IncomeValueSourceEnum valueSource, boolean mustInput, Object defaultValue) {
        this.code = code;
        this.valueSource = valueSource;
        this.mustInput = mustInput;
        this.defaultValue = defaultValue;
    }

    public String getCode() {
        return code;
    }

    public IncomeValueSourceEnum getValueSource() {
        return valueSource;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
