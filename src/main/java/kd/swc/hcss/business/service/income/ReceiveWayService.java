package kd.swc.hcss.business.service.income;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hcss.business.helper.FilterHelper;

/**
 * Receive ways (hcss_receiveway); the preset ones are IncomeProofCommon.RECEIVEWAY_SITE and
 * RECEIVEWAY_MAIL.
 */
public class ReceiveWayService {

    /** The receive way with that id when it is audited and enabled, else null. */
    public DynamicObject getSiteEnableReceiveWay(Long receiveWayId) {
        return BusinessDataServiceHelper.loadSingle("hcss_receiveway", "id",
                new QFilter[]{new QFilter("id", "=", receiveWayId), FilterHelper.getEnableAuditFilter()});
    }
}
