/*
 * Confirms bills. refusal requires a bill that was not uploaded to have checked income, with a
 * non-blank checked value on every row. On a form, check then adds a tip naming the bills whose
 * checked and calculated values differ. apply sets status C and saves.
 */
package kd.swc.hcss.business.web.income.billop;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Confirms the checked income, or an uploaded proof as it is (status to C, to issue). Checked values
 * that differ from the calculated ones ask the user to confirm on the handling form; the list, which
 * takes no answer, confirms its selected bills.
 */
public class FirmCommitOperation extends BaseOperation {

    public FirmCommitOperation(IncomeProofBillService service) {
        super("firmcommit", ResManager.loadKDString("Confirm", "FirmCommitOperation_0", IncomeProofBillService.PROJECT),
                service);
    }

    @Override
    protected String refusal(DynamicObject bill, IFormPlugin plugin) {
        // An uploaded proof is confirmed as it is, so its entry rows are not looked at.
        if (bill.getBoolean("isuploadtpl")) {
            return null;
        }
        String billNo = bill.getString("billno");
        if (bill.getDynamicObjectCollection("entryentity").isEmpty()) {
            return IncomeProofBillService.msg("Bill %s has no checked income.", "FirmCommitOperation_1", billNo);
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            String checkValue = row.getString("checkvalue");
            // A value made only of spaces counts as missing.
            if (checkValue == null || checkValue.trim().isEmpty()) {
                return IncomeProofBillService.msg("Bill %s: enter the checked value of %s.", "FirmCommitOperation_2",
                        billNo, row.getString("revenuefield.name"));
            }
        }
        return null;
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        BaseResult<?> result = super.check(bills, option, plugin);
        // From a list, the bills go ahead with no difference tip.
        if (!result.isSuccess() || isList(plugin)) {
            return result;
        }
        // The comparison is on exact text, so "100" and "100.00" differ, and null differs from "".
        // Duplicate bill numbers are removed.
        List<String> differ = Arrays.stream(bills).filter(bill -> !bill.getBoolean("isuploadtpl")
                && bill.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> !Objects.equals(row.getString("checkvalue"), row.getString("calvalue"))))
                .map(bill -> bill.getString("billno")).distinct().collect(Collectors.toList());
        // The tip lists the bill numbers joined by ", ", for example "B1, B2".
        return differ.isEmpty() ? result : BaseResult.tip(IncomeProofBillService.msg(
                "The checked income of bill %s differs from the calculated income. Confirm it anyway?",
                "FirmCommitOperation_3", String.join(", ", differ)));
    }

    @Override
    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        for (DynamicObject bill : bills) {
            // There is no state test here because afterOperation already ran checkState before
            // calling apply.
            bill.set("dealstatus", "C");
        }
        SaveServiceHelper.save(bills);
        return BaseResult.ok(null);
    }
}
