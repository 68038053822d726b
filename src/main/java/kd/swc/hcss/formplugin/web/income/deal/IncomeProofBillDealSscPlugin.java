/*
 * Form plugin whose only override hands afterDoOperation to the shared base plugin and adds no
 * behaviour of its own.
 */
package kd.swc.hcss.formplugin.web.income.deal;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.formplugin.web.AbstractHcssBaseFormPlugin;

public class IncomeProofBillDealSscPlugin extends AbstractHcssBaseFormPlugin implements IncomeProofCommon {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }
}
