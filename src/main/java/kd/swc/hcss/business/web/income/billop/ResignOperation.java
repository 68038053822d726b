/*
 * Re-signs electronic proofs in two passes under the same key. The first pass runs the inherited
 * state check and then opens a modal dialog. The dialog is seeded with the bill ids, the first
 * bill's legal entity and the calling view's showway, and this pass fails with no message. The
 * second pass reads the chosen legal entity from the operate option and writes it onto every bill.
 * It then reuses the inherited sign step, which sets K or F, attaches the signed file and writes
 * the issue log row, and finally stores the bills.
 */
package kd.swc.hcss.business.web.income.billop;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.common.util.BaseResult;

/**
 * Signs failed electronic proofs again. The check opens hcss_dealresign to choose the legal entity
 * and stops this run silently; the caller's close callback runs it again with that legal entity ("lawentity",
 * JSON) and ignoreFlag, and the bills are then signed with it.
 */
public class ResignOperation extends IssuedOperation {

    public ResignOperation(IncomeProofBillService service) {
        super("resign", ResManager.loadKDString("Sign again", "ResignOperation_0", IncomeProofBillService.PROJECT),
                service);
    }

    @Override
    protected BaseResult<?> check(DynamicObject[] bills, OperateOption option, IFormPlugin plugin) {
        BaseResult<?> result = checkState(bills);
        // Without a form plugin there is no view to open the dialog in, so the state check's
        // result is returned as is and no dialog opens.
        if (!result.isSuccess() || plugin == null) {
            return result;
        }
        List<Long> ids = Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcss_dealresign");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "hcss_dealresign"));
        parameter.setCustomParam("id", ids);
        // Only the first bill's legal entity preselects the dialog; an id of 0 means the bill has
        // none, so null is passed instead of 0.
        long lawEntityId = bills[0].getLong("lawentity.id");
        parameter.setCustomParam("lawentity", lawEntityId == 0L ? null : lawEntityId);
        // The caller's showway is forwarded only when set, so the dialog opens in the same way as
        // the view that started the operation.
        Object showWay = plugin.getView().getFormShowParameter().getCustomParam("showway");
        if (showWay != null) {
            parameter.setCustomParam("showway", showWay);
        }
        plugin.getView().showForm(parameter);
        // Stops this run without a message: the dialog asks for the legal entity.
        return BaseResult.fail(null);
    }

    @Override
    protected BaseResult<?> apply(DynamicObject[] bills, FormOperate operate) {
        // An absent variable defaults to the empty string, and the empty string is read as no
        // choice rather than parsed; a value such as "123" parses to 123L.
        String value = operate.getOption().getVariableValue("lawentity", "");
        Long lawEntityId = value.isEmpty() ? null : JSON.parseObject(value, Long.class);
        if (lawEntityId == null || lawEntityId == 0L) {
            return BaseResult.fail(ResManager.loadKDString("Choose the legal entity to sign with.", "ResignOperation_2",
                    IncomeProofBillService.PROJECT));
        }
        for (DynamicObject bill : bills) {
            // The chosen entity must be on the bill before sign runs, because sign reads
            // "lawentity" and its enable flag to pick K or F.
            bill.set("lawentity", lawEntityId);
            sign(bill);
        }
        SaveServiceHelper.save(bills);
        return BaseResult.ok(null);
    }
}
