package kd.swc.hcss.business.web.income.billop;

import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * An operation on income proof bills: the check before the host runs it, and the effect the module
 * applies and stores after. As it is, it only checks that each bill's handling status allows it.
 */
public class BaseOperation {
    protected final String operationKey;
    protected final String operationName;
    protected final IncomeProofBillService service;

    public BaseOperation(String operationKey, String operationName, IncomeProofBillService service) {
        this.operationKey = operationKey;
        this.operationName = operationName;
        this.service = service;
    }

    /** Checks the bills selected on a list. */
    public BaseResult<?> beforeOperation(ListSelectedRowCollection rows, OperateOption option, IFormPlugin plugin) {
        DynamicObject[] bills = service.loadBills(rows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                .collect(Collectors.toList()));
        if (bills.length == 0) {
            return BaseResult.fail(IncomeProofBillService.msg("Select the bills first: %s.", "BaseOperation_0",
                    operationName));
        }
        return check(bills, option, plugin);
    }

    /** Checks the bill of a form. */
    public BaseResult<?> beforeOperation(DynamicObject bill, OperateOption option, IFormPlugin plugin) {
        return check(new DynamicObject[]{bill}, option, plugin);
    }

    public BaseResult<?> beforeOperation(DynamicObject bill) {
        return check(new DynamicObject[]{bill}, OperateOption.create(), null);
    }

    /**
     * Applies and stores the effect on the bills the host ran the operation for. Their states are
     * checked again: a run with ignoreFlag skipped the check before.
     */
    public BaseResult<?> afterOperation(AfterDoOperationEventArgs args) {
        DynamicObject[] bills = service.loadBills(args.getOperationResult().getSuccessPkIds());
        BaseResult<?> result = checkState(bills);
        return result.isSuccess() ? apply(bills, (FormOperate) args.getSource()) : result;
    }

    /** Fails naming the first bill whose handling status does not allow the operation. */
    public BaseResult<?> checkState(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            if (!service.getAllowedOperations(bill).contains(operationKey)) {
                return BaseResult.fail(IncomeProofBillService.msg(
                        "Bill %s: \"%s\" is not allowed while its handling status is \"%s\".", "BaseOperation_1",
                        bill.getString("billno"), operationName, service.getDealStatusName(service.getDealStatus(bill))));
            }
        }
        return BaseResult.ok(null);
    }

    /** Checks the handling status, then what else each bill needs. */
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        BaseResult<?> result = checkState(bills);
        if (!result.isSuccess()) {
            return result;
        }
        for (DynamicObject bill : bills) {
            String refusal = refusal(bill, plugin);
            if (refusal != null) {
                return BaseResult.fail(refusal);
            }
        }
        return BaseResult.ok(null);
    }

    /** Why the bill, its status aside, cannot take the operation; null when it can. */
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        return null;
    }

    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        return BaseResult.ok(null);
    }

    protected static String printTplDeleted(DynamicObject bill) {
        return IncomeProofBillService.msg("The print template of bill %s has been deleted.", "CheckApproveOperation_1",
                bill.getString("billno"));
    }

    protected static boolean isList(IFormPlugin plugin) {
        return plugin != null && plugin.getView() instanceof ListView;
    }
}
