// Stand-in of the host platform's permission service, written for this project: reads perm_func and perm_org rows of the store.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean checkFunctionPermission(long userId, String appId, String entityNum, String permItemId) {
        // a row without app is for any app
        QFilter app = appId == null ? null : new QFilter("app", "=", appId).or("app", "is null", null);
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entityNum),
            new QFilter("permitem", "=", permItemId), app};
        return QueryServiceHelper.exists("perm_func", filters);
    }

    // orgs of the user's perm_org rows for the entity; org 0 means all orgs (all of the store's bos_org then)
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        if (!checkFunctionPermission(userId, appId, entityNum, permItemId)) {
            return new HasPermOrgResult(false, orgs);
        }
        for (DynamicObject row : orgRows(userId, entityNum)) {
            if (row.getLong("org") == 0L) {
                orgs.clear();
                MemoryStore.all("bos_org").forEach(org -> orgs.add(org.getLong("id")));
                return new HasPermOrgResult(true, orgs);
            }
            if (!orgs.contains(row.getLong("org"))) {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResult(false, orgs);
    }

    public static boolean hasDataPermission(long userId, String entityNum, long orgId) {
        return orgId == 0L || Arrays.stream(orgRows(userId, entityNum))
                .anyMatch(row -> row.getLong("org") == 0L || row.getLong("org") == orgId);
    }

    private static DynamicObject[] orgRows(long userId, String entityNum) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entityNum).or("entity", "is null", null)};
        return BusinessDataServiceHelper.load("perm_org", "", filters);
    }
}
