/*
 * Answers the flow chart request entirely inside the pre-check. It needs exactly one bill and runs
 * the inherited state check. It then returns the form name and the id the caller needs to open the
 * approval flow, so the operation does no other work on the bill.
 */
package kd.swc.hcss.business.web.income.billop;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Views the approval flow of one bill; the data is {datasource: its application form, id}.
 */
public class ViewFlowchartOperation extends BaseOperation {

    public ViewFlowchartOperation(IncomeProofBillService service) {
        super("viewflowchart", ResManager.loadKDString("View the flow chart", "ViewFlowchartOperation_0",
                IncomeProofBillService.PROJECT), service);
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        // Zero bills or several bills are both refused, since a flow chart belongs to a single
        // bill.
        if (bills.length != 1) {
            return BaseResult.fail(ResManager.loadKDString("Select one bill to view its flow chart.",
                    "ViewFlowchartOperation_1", IncomeProofBillService.PROJECT));
        }
        BaseResult<?> result = checkState(bills);
        if (!result.isSuccess()) {
            return result;
        }
        JSONObject json = new JSONObject();
        // The stored datasource code is turned into its application form's name by the service,
        // because the flow belongs to the form the bill was applied on.
        json.put("datasource", service.getBillNameByDataSource(bills[0].getString("datasource")));
        json.put("id", bills[0].getLong("id"));
        return BaseResult.ok(json);
    }
}
