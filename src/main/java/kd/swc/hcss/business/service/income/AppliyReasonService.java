package kd.swc.hcss.business.service.income;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hcss.business.helper.FilterHelper;

/**
 * Apply reasons (hcss_applyreason), base data of an org ("createorg").
 */
public class AppliyReasonService {
    private static final String ENTITY = "hcss_applyreason";
    /** The view permission item. */
    private static final String PERM_VIEW = "47150e89000000ac";

    /** The reasons of the orgs in which the current user may view apply reasons. */
    public QFilter getDataRuleViewFilter() {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                null, ENTITY, PERM_VIEW);
        if (permOrgs.hasAllOrgPerm()) {
            return new QFilter("id", "is not null", null);
        }
        return new QFilter("createorg", "in", permOrgs.getHasPermOrgs());
    }

    /** The audited, enabled reasons of the given orgs. */
    public QFilter getQueryFilter(List<Long> orgIds) {
        return new QFilter("createorg", "in", orgIds).and(FilterHelper.getEnableAuditFilter());
    }
}
