package kd.swc.hcss.common.common;

/**
 * Constants of the revenue field.
 */
public interface RevenueFieldCommon {
    String REVENUE_FIELD_ENTITY = "hcss_revenuefield";
}
