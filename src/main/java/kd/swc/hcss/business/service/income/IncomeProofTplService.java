/*
 * Looks up income proof templates and the settings other code reads from them: the enabled print
 * templates, an org's audited and enabled templates, a template's issue types and its receive
 * ways. It also builds the operation object for a template operation key. Every lookup loads fresh
 * data through BusinessDataServiceHelper, and the class keeps no state between calls.
 * getReceiveWayIds builds on getReceiveWays, and the other methods stand alone.
 */
package kd.swc.hcss.business.service.income;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hcss.business.helper.FilterHelper;
import kd.swc.hcss.business.web.incometpl.TplAuditConfirmChangeOperation;
import kd.swc.hcss.business.web.incometpl.TplAuditOperation;
import kd.swc.hcss.business.web.incometpl.TplBaseOperation;
import kd.swc.hcss.business.web.incometpl.TplDisableOperation;
import kd.swc.hcss.business.web.incometpl.TplEnableOperation;
import kd.swc.hcss.business.web.incometpl.TplUnauditOperation;
import kd.swc.hcss.common.common.IncomeProofTplCommon;

/**
 * Income proof templates (hcss_incomeprooftpl). The bills of an org follow the one audited and
 * enabled template of that org.
 */
public class IncomeProofTplService implements IncomeProofTplCommon {

    /** Ids of the enabled print templates (a new, modifiable list). */
    public List<String> getEnablePrintTplIds() {
        // The ids come back as strings in load order, and the list is empty when no print template
        // is enabled.
        List<String> ids = new ArrayList<>(16);
        for (DynamicObject printTpl : BusinessDataServiceHelper.load("print_template", "id",
                new QFilter[]{new QFilter("enable", "=", "1")})) {
            ids.add(printTpl.getString("id"));
        }
        return ids;
    }

    /**
     * Each call builds a new operation object. A key outside the five cases throws
     * IllegalArgumentException, and a null key throws NullPointerException from the string switch.
     */
    public TplBaseOperation decorator(String operationKey) {
        switch (operationKey) {
            case "enable":
                return new TplEnableOperation();
            case "disable":
                return new TplDisableOperation();
            case "audit":
                return new TplAuditOperation();
            case "unaudit":
                return new TplUnauditOperation();
            case "auditconfirmchange":
                return new TplAuditConfirmChangeOperation();
            default:
                throw new IllegalArgumentException("No template operation " + operationKey);
        }
    }

    /**
     * The audited, enabled templates of the org. "sourcevid" is the template version that bills
     * point to; a template without versions is its own.
     */
    public DynamicObject[] getAuditAndEnableDataArrayByOrg(Long orgId) {
        // A null or zero org returns an empty array without querying.
        if (orgId == null || orgId == 0L) {
            return new DynamicObject[0];
        }
        DynamicObject[] tpls = BusinessDataServiceHelper.load(TPL_ENTITY, "id,sourcevid",
                new QFilter[]{new QFilter("org", "=", orgId), FilterHelper.getEnableAuditFilter()});
        for (DynamicObject tpl : tpls) {
            // Only the loaded objects change here; nothing is saved. For example, template 501
            // with sourcevid 0 gets sourcevid 501, while one with sourcevid 300 keeps 300.
            if (tpl.getLong("sourcevid") == 0L) {
                tpl.set("sourcevid", tpl.getPkValue());
            }
        }
        return tpls;
    }

    /** Whether the template issues on paper ("ispageissue") and electronically ("iselecissue"). */
    public Map<String, Boolean> getIssueTypeMap(DynamicObject tpl) {
        String issueType = tpl.getString("issuetype");
        // A null issuetype means neither flag is set. Each comma-separated part must equal the
        // constant exactly, since nothing is trimmed, so a part with a leading space never
        // matches.
        List<String> issueTypes = Arrays.asList(issueType == null ? new String[0] : issueType.split(","));
        Map<String, Boolean> issueTypeMap = new HashMap<>(4);
        issueTypeMap.put("ispageissue", issueTypes.contains(ISSUETYPE_PAPER));
        issueTypeMap.put("iselecissue", issueTypes.contains(ISSUETYPE_ELEC));
        return issueTypeMap;
    }

    public List<Long> getReceiveWayIds(DynamicObject tpl) {
        List<Long> ids = new ArrayList<>(4);
        // The ids follow the entry row order, and a receive way on two rows appears twice.
        getReceiveWays(tpl).forEach(receiveWay -> ids.add(receiveWay.getLong("id")));
        return ids;
    }

    /** The receive ways configured on the template's receive way entry. */
    public List<DynamicObject> getReceiveWays(DynamicObject tpl) {
        List<DynamicObject> receiveWays = new ArrayList<>(4);
        // Rows with no receive way are skipped, so the list can be shorter than the entry.
        for (DynamicObject row : tpl.getDynamicObjectCollection("receivewayentry")) {
            DynamicObject receiveWay = row.getDynamicObject("receiveway");
            if (receiveWay != null) {
                receiveWays.add(receiveWay);
            }
        }
        return receiveWays;
    }
}
