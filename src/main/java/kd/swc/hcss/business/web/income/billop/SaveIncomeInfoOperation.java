package kd.swc.hcss.business.web.income.billop;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Saves the income that the handler checked on the handling form, as it stands (status A to B).
 */
public class SaveIncomeInfoOperation extends CheckApproveOperation {

    public SaveIncomeInfoOperation(IncomeProofBillService service) {
        super("saveincomeinfo", ResManager.loadKDString("Save income", "SaveIncomeInfoOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        BaseResult<?> result = checkState(bills);
        if (!result.isSuccess()) {
            return result;
        }
        for (DynamicObject bill : bills) {
            if (bill.getDynamicObjectCollection("entryentity").isEmpty()) {
                return BaseResult.fail(IncomeProofBillService.msg(
                        "Bill %s has no income information: check its income first.", "SaveIncomeInfoOperation_1",
                        bill.getString("billno")));
            }
        }
        return BaseResult.ok(null);
    }
}
