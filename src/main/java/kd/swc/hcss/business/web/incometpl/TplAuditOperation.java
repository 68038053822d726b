package kd.swc.hcss.business.web.incometpl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * audit: a template not yet audited, with complete content; an enabled one must not meet another
 * active one of its org.
 */
public class TplAuditOperation extends TplBaseOperation {

    @Override
    protected String refuse(DynamicObject tpl) {
        if (isAudited(tpl)) {
            return msg("Template %s is already audited.", "TplAuditOperation_0", tpl.getString("name"));
        }
        return contentRefusal(tpl);
    }

    @Override
    protected boolean activates(DynamicObject tpl) {
        return isEnabled(tpl);
    }
}
