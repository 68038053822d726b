package kd.swc.hcss.business.handle.action;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.swc.hcss.common.util.BaseResult;

/**
 * The filter of the records (standard items, revenue fields) that a revenue field may use: those
 * of its org, and for the area type "2" (one country or region) those of that country or global
 * ones, else only global ones.
 */
public class CountryHandle implements IViewHandle {

    @Override
    public BaseResult<?> getFilter(Map<String, Object> params) {
        String entityId = (String) params.get("entityId");
        Long countryId = (Long) params.get("countryId");
        QFilter areaFilter = new QFilter("areatype", "=", "1");
        if ("2".equals(params.get("areaType"))) {
            if (countryId == null || countryId == 0L) {
                return BaseResult.fail(ResManager.loadKDString("Select the country or region first.",
                        "CountryHandle_0", "swc-hcss-business"));
            }
            areaFilter.or(new QFilter("country", "=", countryId));
        }
        String mainOrg = EntityMetadataCache.getDataEntityType(entityId).getMainOrg();
        if (mainOrg == null || mainOrg.isEmpty()) {
            return BaseResult.ok(areaFilter);
        }
        return BaseResult.ok(new QFilter(mainOrg, "=", params.get("orgId")).and(areaFilter));
    }
}
