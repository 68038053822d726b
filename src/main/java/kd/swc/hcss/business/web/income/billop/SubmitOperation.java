/*
 * Tightens the save path for submission. SaveOperation.check first refuses any bill that is not a
 * draft. It then calls validate here on every bill and stops at the first bill with missing
 * fields. Only then does it complete each bill and store the status from dealStatus. The required
 * fields depend on the issue type, and for paper proofs also on the receive way.
 */
package kd.swc.hcss.business.web.income.billop;

import static kd.swc.hcss.common.common.IncomeProofTplCommon.ISSUETYPE_ELEC;
import static kd.swc.hcss.common.common.IncomeProofTplCommon.ISSUETYPE_PAPER;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.common.IncomeProofCommon;

/**
 * Submits an application: it must say what is proved and how it is delivered; the bill the host
 * then stores enters the handling with status A (to check the income).
 */
public class SubmitOperation extends SaveOperation {

    public SubmitOperation(IncomeProofBillService service) {
        super("submit", ResManager.loadKDString("Submit", "SubmitOperation_0", IncomeProofBillService.PROJECT), service);
    }

    @Override
    protected String validate(DynamicObject bill) {
        // The missing labels keep the order of the checks in missing; for example, with no
        // employee and no issue type the message reads "Fill in the employee, the issue type."
        List<String> missing = missing(bill);
        return missing.isEmpty() ? null : IncomeProofBillService.msg("Fill in %s.", "SubmitOperation_1",
                String.join(", ", missing));
    }

    @Override
    protected String dealStatus() {
        // SaveOperation writes this value into dealstatus only after every bill has passed
        // validate.
        return "A";
    }

    private static List<String> missing(DynamicObject bill) {
        List<String> missing = new ArrayList<>();
        need(missing, bill.getDynamicObject("person") != null, "the employee", "SubmitOperation_2");
        need(missing, bill.getDynamicObject("applyreason") != null, "the purpose", "SubmitOperation_3");
        // An uploaded template stands in for a print template, matching the issue check, which
        // needs one or the other.
        need(missing, bill.getBoolean("isuploadtpl") || bill.getDynamicObject("printtpl") != null,
                "the print template", "SubmitOperation_4");
        String issueType = bill.getString("issuetype");
        // Any value other than the two combo values counts as missing; electronic proofs need
        // nothing beyond this in this method.
        need(missing, ISSUETYPE_PAPER.equals(issueType) || ISSUETYPE_ELEC.equals(issueType), "the issue type",
                "SubmitOperation_5");
        if (ISSUETYPE_PAPER.equals(issueType)) {
            need(missing, bill.getInt("issuenum") > 0, "the number of copies", "SubmitOperation_6");
            need(missing, bill.getDynamicObject("receiveway") != null, "the receive way", "SubmitOperation_7");
            // Recipient, phone and address are required only for the mail receive way; on-site
            // pickup needs none of them.
            if (bill.getLong("receiveway.id") == IncomeProofCommon.RECEIVEWAY_MAIL) {
                need(missing, !isEmpty(bill.getString("recipient")), "the recipient", "SubmitOperation_8");
                need(missing, !isEmpty(bill.getString("recipientphone")), "the recipient's phone", "SubmitOperation_9");
                need(missing, bill.getDynamicObject("recipientaddress") != null, "the address", "SubmitOperation_10");
            }
        }
        return missing;
    }

    /**
     * The English text is the fallback for the resource id, so the label appears in the user's
     * language where a translation exists.
     */
    private static void need(List<String> missing, boolean given, String what, String resId) {
        if (!given) {
            missing.add(ResManager.loadKDString(what, resId, IncomeProofBillService.PROJECT));
        }
    }
}
