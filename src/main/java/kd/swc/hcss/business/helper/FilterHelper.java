package kd.swc.hcss.business.helper;

import kd.bos.orm.query.QFilter;

/**
 * Filters shared by the module's queries.
 */
public class FilterHelper {
    /** Base data that is audited (status "C") and enabled (enable "1"). */
    public static QFilter getEnableAuditFilter() {
        return new QFilter("status", "=", "C").and("enable", "=", "1");
    }
}
