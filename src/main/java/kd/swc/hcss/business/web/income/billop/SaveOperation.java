package kd.swc.hcss.business.web.income.billop;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Saves an application: only a draft (bill status A, or G when returned) may change. Completes the
 * bill the host then stores: its source, creator, a recycled bill number; a draft is not in handling.
 */
public class SaveOperation extends BaseOperation {

    public SaveOperation(IncomeProofBillService service) {
        this("save", ResManager.loadKDString("Save", "SaveOperation_0", IncomeProofBillService.PROJECT), service);
    }

    protected SaveOperation(String operationKey, String operationName, IncomeProofBillService service) {
        super(operationKey, operationName, service);
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        for (DynamicObject bill : bills) {
            if (!service.isDraft(bill)) {
                return BaseResult.fail(IncomeProofBillService.msg("Bill %s has been submitted and cannot be changed.",
                        "SaveOperation_1", bill.getString("billno")));
            }
        }
        for (DynamicObject bill : bills) {
            String error = validate(bill);
            if (error != null) {
                return BaseResult.fail(error);
            }
        }
        for (DynamicObject bill : bills) {
            prepare(bill, plugin);
            bill.set("dealstatus", dealStatus());
        }
        return BaseResult.ok(null);
    }

    /** What is wrong with the bill, or null. */
    protected String validate(DynamicObject bill) {
        return null;
    }

    /** The handling status of the stored bill: a draft is not in handling. */
    protected String dealStatus() {
        return "";
    }

    private void prepare(DynamicObject bill, IFormPlugin plugin) {
        if (isEmpty(bill.getString("datasource")) && plugin != null) {
            bill.set("datasource", service.getDataSourceByFormId(plugin.getView().getFormShowParameter().getFormId()));
        }
        if (bill.getLong("creator.id") == 0L) {
            bill.set("creator", RequestContext.get().getCurrUserId());
            bill.set("createtime", new Date());
        }
        if (isEmpty(bill.getString("billno"))) {
            bill.set("billno", service.takeRecycledBillNumber());
        }
    }

    protected static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
