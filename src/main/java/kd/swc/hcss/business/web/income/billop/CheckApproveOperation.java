/*
 * Checks income on bills in two stages. refusal adds template and list rules to the handling
 * status check inherited from BaseOperation. apply runs after the host operation succeeds: it
 * refills each bill's income entry, sets the bill to status B and saves all the bills together. On
 * a form, the bill shown in the view takes its rows from the view, so the values the user edited
 * are kept. Every other bill, including each bill checked from a list, is recalculated by
 * service.calIncomeInfo.
 */
package kd.swc.hcss.business.web.income.billop;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcss.business.model.income.IncomeDealCalResultDTO;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Checks the income (handling status A, or B again while modified, to B): stores the income the
 * handling form calculated, or, from the list, calculates it at today's rates.
 */
public class CheckApproveOperation extends BaseOperation {

    /**
     * The key "checkapprove" is what checkState looks for in the bill's allowed operations.
     */
    public CheckApproveOperation(IncomeProofBillService service) {
        this("checkapprove", ResManager.loadKDString("Check income", "CheckApproveOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    /**
     * This lets subclasses reuse the refusal and apply steps under their own key and name.
     */
    protected CheckApproveOperation(String operationKey, String operationName, IncomeProofBillService service) {
        super(operationKey, operationName, service);
    }

    @Override
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        // This test comes first because the later rules read printtpl.id.
        if (bill.getDynamicObject("printtpl") == null) {
            return printTplDeleted(bill);
        }
        // A bill to confirm is checked again only on the handling form, while it is being modified.
        if (isList(plugin) && "B".equals(service.getDealStatus(bill))) {
            return IncomeProofBillService.msg("Bill %s is to confirm: modify it on the bill to check its income again.",
                    "CheckApproveOperation_3", bill.getString("billno"));
        }
        // The list asks for no exchange-rate date: such a bill is checked on the handling form.
        if (isList(plugin) && service.getRevenueFieldCol(bill.getString("printtpl.id")).stream()
                .anyMatch(field -> "1".equals(field.getString("exratedate")))) {
            return IncomeProofBillService.msg("Bill %s needs an exchange-rate date: check its income on the bill.",
                    "CheckApproveOperation_2", bill.getString("billno"));
        }
        return null;
    }

    @Override
    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        IFormView view = operate.getView();
        // On a list there is no source bill, so every bill is recalculated.
        DynamicObject source = view instanceof ListView ? null : view.getModel().getDataEntity();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            // Only the bill whose id matches the one open on the form is copied from the view.
            if (source != null && source.getLong("id") == bill.getLong("id")) {
                DynamicObjectCollection rows = source.getDynamicObjectCollection("entryentity");
                // Clearing first makes the copied rows replace the old ones instead of being
                // appended to them.
                entry.clear();
                rows.forEach(row -> addRow(entry, row.getLong("revenuefield.id"), row.getString("calvalue"),
                        row.getString("checkvalue"), row.getString("entdescription")));
            } else {
                IncomeDealCalResultDTO cal = service.calIncomeInfo(bill,
                        service.getRevenueFieldCol(bill.getString("printtpl.id")), null);
                if (cal == null) {
                    // Returning here skips the save below, so earlier bills changed in this loop
                    // are not stored.
                    return BaseResult.fail(printTplDeleted(bill));
                }
                entry.clear();
                cal.getResultMap().forEach((fieldId, values) -> {
                    // The values are joined with commas, so ["100","200"] becomes "100,200".
                    // Setting the same text as both the calculated and the checked value means
                    // FirmCommitOperation finds no difference for these rows.
                    String value = values == null ? "" : String.join(",", values);
                    addRow(entry, fieldId, value, value, "");
                });
            }
            // dealstatus B is the state that FirmCommitOperation confirms from.
            bill.set("ischeck", true);
            bill.set("dealstatus", "B");
        }
        // All the bills are saved in a single call, after the loop.
        SaveServiceHelper.save(bills);
        return BaseResult.ok(null);
    }

    private static void addRow(DynamicObjectCollection entry, long fieldId, String calValue, String checkValue,
            String description) {
        DynamicObject row = entry.addNew();
        row.set("revenuefield", fieldId);
        row.set("calvalue", calValue);
        row.set("checkvalue", checkValue);
        row.set("entdescription", description);
    }
}
