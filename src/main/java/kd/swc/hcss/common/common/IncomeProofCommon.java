package kd.swc.hcss.common.common;

import java.util.Arrays;
import java.util.List;

/**
 * Constants of the income proof bill and its handling.
 */
public interface IncomeProofCommon extends HcssCommon {
    /** The bill entity that the personal, agent and handling forms share. */
    String BILL_ENTITY = "hcss_incomeproofbill";

    /** Id of the preset on-site pickup receive way. */
    Long RECEIVEWAY_SITE = 1L;

    /** Id of the preset mail receive way. */
    Long RECEIVEWAY_MAIL = 2L;

    /** Handling operations that run a pre-check (the handling list and form). */
    List<String> OP_LIST = Arrays.asList("checkapprove", "viewflowchart", "viewissuelog", "firmcommit", "resign",
        "issued", "downcustomatt");

    /** Handling operations whose effect the module applies and stores after the host ran them. */
    List<String> OP_REFRESH_LIST = Arrays.asList("checkapprove", "saveincomeinfo", "firmcommit", "resign", "issued",
        "downcustomatt");

    /**
     * Bill statuses that have a status panel on the mobile bill: B submitted, C audited, D in approval,
     * E not approved, F abandoned (A saved and G returned are editable).
     */
    List<String> BILLSTATUSLIST = Arrays.asList("B", "C", "D", "E", "F");
}
