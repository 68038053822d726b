/*
 * Reuses the whole CheckApproveOperation flow under its own key and name. Only the refusal rule
 * changes: a bill is refused unless its income entry rows are filled.
 */
package kd.swc.hcss.business.web.income.billop;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hcss.business.service.income.IncomeProofBillService;

/**
 * Saves the income that the handler checked on the handling form, as it stands (status A to B).
 */
public class SaveIncomeInfoOperation extends CheckApproveOperation {

    public SaveIncomeInfoOperation(IncomeProofBillService service) {
        super("saveincomeinfo", ResManager.loadKDString("Save income", "SaveIncomeInfoOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    @Override
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        // An empty entryentity means no income was checked yet, so the bill is refused with its
        // bill number; a null refusal lets the bill through.
        return !bill.getDynamicObjectCollection("entryentity").isEmpty() ? null : IncomeProofBillService.msg(
                "Bill %s has no income information: check its income first.", "SaveIncomeInfoOperation_1",
                bill.getString("billno"));
    }
}
