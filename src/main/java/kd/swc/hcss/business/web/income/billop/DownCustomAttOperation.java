/*
 * Collects the proof files applicants uploaded. refusal rejects any bill that has none, and the
 * first such bill fails the whole check. apply gathers the URLs of every bill into a single list
 * and returns it as the result data. Attachments are found by the bill id, using the bill name the
 * service derives from the bill's data source.
 */
package kd.swc.hcss.business.web.income.billop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Downloads the proof files that the applicants uploaded; the data is their URLs.
 */
public class DownCustomAttOperation extends BaseOperation {

    public DownCustomAttOperation(IncomeProofBillService service) {
        super("downcustomatt", ResManager.loadKDString("Download the uploaded proof", "DownCustomAttOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    @Override
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        return !attachments(bill).isEmpty() ? null : IncomeProofBillService.msg("Bill %s has no uploaded proof file.",
                "DownCustomAttOperation_1", bill.getString("billno"));
    }

    @Override
    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        List<String> urls = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // URLs keep bill order, then attachment order. A missing url becomes the text "null".
            attachments(bill).forEach(attachment -> urls.add(String.valueOf(attachment.get("url"))));
        }
        return BaseResult.ok(urls);
    }

    private List<Map<String, Object>> attachments(DynamicObject bill) {
        return service.getAttachmentData(service.getBillNameByDataSource(bill.getString("datasource")),
                bill.getLong("id"));
    }
}
