package kd.swc.hcss.common.common;

/**
 * The module's common constant type: its plug-ins implement it and IncomeProofCommon extends it, so no
 * constant may stand in both.
 */
public interface HcssCommon {
}
