package kd.swc.hcss.business.web.incometpl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * enable: a disabled template; an audited one must not meet another active one of its org.
 */
public class TplEnableOperation extends TplBaseOperation {

    @Override
    protected String refuse(DynamicObject tpl) {
        return isEnabled(tpl) ? msg("Template %s is already enabled.", "TplEnableOperation_0", tpl.getString("name")) : null;
    }

    @Override
    protected boolean activates(DynamicObject tpl) {
        return isAudited(tpl);
    }
}
