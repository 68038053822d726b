package kd.swc.hcss.business.web.incometpl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * unaudit: an audited template; taking back the enabled one of an org asks first.
 */
public class TplUnauditOperation extends TplBaseOperation {

    @Override
    protected String refuse(DynamicObject tpl) {
        return isAudited(tpl) ? null : msg("Template %s is not audited.", "TplUnauditOperation_0", tpl.getString("name"));
    }

    @Override
    protected String tip(DynamicObject tpl) {
        return isEnabled(tpl) ? stopTip(tpl) : null;
    }
}
