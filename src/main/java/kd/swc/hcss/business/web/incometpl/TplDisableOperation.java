package kd.swc.hcss.business.web.incometpl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * disable: an enabled template; disabling the audited one of an org asks first.
 */
public class TplDisableOperation extends TplBaseOperation {

    @Override
    protected String refuse(DynamicObject tpl) {
        return isEnabled(tpl) ? null : msg("Template %s is already disabled.", "TplDisableOperation_0", tpl.getString("name"));
    }

    @Override
    protected String tip(DynamicObject tpl) {
        return isAudited(tpl) ? stopTip(tpl) : null;
    }
}
