package kd.swc.hcss.common.common;

/**
 * Constants shared by the whole module. IncomeProofCommon extends it, so no name may stand in both.
 */
public interface HcssCommon {
    String PROJECT = "swc-hcss-formplugin";
}
