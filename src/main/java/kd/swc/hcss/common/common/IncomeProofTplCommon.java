package kd.swc.hcss.common.common;

/**
 * Constants of the income proof template.
 */
public interface IncomeProofTplCommon {
    String TPL_ENTITY = "hcss_incomeprooftpl";

    /** Issue type combo values: paper and electronic. */
    String ISSUETYPE_PAPER = "0";
    String ISSUETYPE_ELEC = "1";
}
