package kd.swc.hcss.business.web.income.billop;

import static kd.swc.hcss.common.common.IncomeProofTplCommon.ISSUETYPE_ELEC;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Issues the proofs: a paper proof is printed (status I), an electronic one is signed by the
 * bill's legal entity (K, or F when it cannot sign). Each issue is logged; the data is print
 * template id -> the bill ids to print with it.
 */
public class IssuedOperation extends BaseOperation {

    public IssuedOperation(IncomeProofBillService service) {
        this("issued", ResManager.loadKDString("Issue", "IssuedOperation_0", IncomeProofBillService.PROJECT), service);
    }

    protected IssuedOperation(String operationKey, String operationName, IncomeProofBillService service) {
        super(operationKey, operationName, service);
    }

    @Override
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        return bill.getBoolean("isuploadtpl") || bill.getDynamicObject("printtpl") != null ? null : printTplDeleted(bill);
    }

    @Override
    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        Map<String, List<Object>> printBillMap = new LinkedHashMap<>(4);
        for (DynamicObject bill : bills) {
            if (ISSUETYPE_ELEC.equals(bill.getString("issuetype"))) {
                sign(bill);
            } else {
                bill.set("dealstatus", "I");
                log(bill);
            }
            // The proof printed on paper or signed is previewed; an uploaded one is the applicant's file.
            if (!bill.getBoolean("isuploadtpl") && !"F".equals(bill.getString("dealstatus"))) {
                printBillMap.computeIfAbsent(bill.getString("printtpl.id"), k -> new ArrayList<>())
                        .add(bill.getPkValue());
            }
        }
        SaveServiceHelper.save(bills);
        return BaseResult.ok(printBillMap);
    }

    /**
     * Signs an electronic proof with the bill's legal entity and e-contract template: the signed file
     * goes to the handling's attachments (K); without an enabled legal entity or a template it fails (F).
     */
    protected void sign(DynamicObject bill) {
        DynamicObject lawEntity = bill.getDynamicObject("lawentity");
        boolean signed = lawEntity != null && "1".equals(lawEntity.getString("enable"))
                && bill.getDynamicObject("econtpl") != null;
        bill.set("dealstatus", signed ? "K" : "F");
        if (signed) {
            AttachmentServiceHelper.saveAttachment(IncomeProofBillService.HANDLE_FORM, bill.getPkValue(),
                    IncomeProofBillService.ATTACHMENT_PANEL, bill.getString("billno") + ".pdf",
                    "/econtract/signed/" + bill.getPkValue() + "?lawentity=" + lawEntity.getPkValue());
        }
        log(bill);
    }

    /** Counts the issue on the bill and writes its issue log row (call after the status is set). */
    protected void log(DynamicObject bill) {
        bill.set("printnum", bill.getInt("printnum") + 1);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(IncomeProofBillService.ISSUE_LOG);
        log.set("incomeproofbill", bill.getPkValue());
        log.set("printtpl", bill.getLong("printtpl.id"));
        log.set("issuetype", bill.getString("issuetype"));
        log.set("lawentity", bill.getLong("lawentity.id"));
        log.set("dealstatus", bill.getString("dealstatus"));
        log.set("issuer", RequestContext.get().getCurrUserId());
        log.set("issuedate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
