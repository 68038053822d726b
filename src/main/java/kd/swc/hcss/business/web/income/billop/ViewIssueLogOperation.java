package kd.swc.hcss.business.web.income.billop;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Views the issue records of the issued bills; the data is the filter of the issue log list (null
 * when no bill is selected: all records the user may see).
 */
public class ViewIssueLogOperation extends BaseOperation {

    public ViewIssueLogOperation(IncomeProofBillService service) {
        super("viewissuelog", ResManager.loadKDString("View issue records", "ViewIssueLogOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    @Override
    public BaseResult<?> beforeOperation(ListSelectedRowCollection rows, OperateOption option, IFormPlugin plugin) {
        return rows.isEmpty() ? BaseResult.ok(null) : super.beforeOperation(rows, option, plugin);
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        BaseResult<?> result = checkState(bills);
        if (!result.isSuccess()) {
            return result;
        }
        return BaseResult.ok(new QFilter("incomeproofbill", "in", Arrays.stream(bills).map(bill -> bill.getLong("id"))
                .collect(Collectors.toList())));
    }
}
