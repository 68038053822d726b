package kd.swc.hcss.business.web.incometpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hcss.common.util.BaseResult;

/**
 * auditconfirmchange: confirms the changes made to an audited template. The host does no work for
 * this key, so a change that passes the audit checks is stored here, and the template stays
 * audited. It never asks (a confirmed rerun skips this check, and with it the store).
 */
public class TplAuditConfirmChangeOperation extends TplBaseOperation {

    @Override
    public BaseResult<?> beforeOperation(DynamicObject tpl) {
        BaseResult<?> result = super.beforeOperation(tpl);
        if (result.isSuccess()) {
            SaveServiceHelper.save(new DynamicObject[]{tpl});
        }
        return result;
    }

    @Override
    protected String refuse(DynamicObject tpl) {
        if (!isAudited(tpl)) {
            return msg("Template %s is not audited; save it instead.", "TplAuditConfirmChangeOperation_0", tpl.getString("name"));
        }
        return contentRefusal(tpl);
    }

    @Override
    protected boolean activates(DynamicObject tpl) {
        return isEnabled(tpl);
    }
}
