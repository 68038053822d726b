/*
 * Drives every template operation check through one path. Each entry point turns each template
 * into either a refusal or a tip through check, and result turns the two lists into fail, tip or
 * ok. Subclasses supply refuse, tip and activates. When a template would end up audited and
 * enabled, check queries the database for another active template of the same org. The list entry
 * point also compares the selected templates against each other.
 */
package kd.swc.hcss.business.web.incometpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hcss.business.helper.FilterHelper;
import kd.swc.hcss.business.service.income.IncomeProofBillService;
import kd.swc.hcss.business.service.income.IncomeProofTplService;
import kd.swc.hcss.common.common.IncomeProofTplCommon;
import kd.swc.hcss.common.util.BaseResult;

/**
 * The check of one template operation: a refusal fails, a tip asks the user to confirm. An org
 * may have only one audited and enabled template, because applications take the org's one.
 */
public abstract class TplBaseOperation implements IncomeProofTplCommon {

    /** Checks the selected templates of the list. */
    public BaseResult<?> beforeOperation(ListSelectedRowCollection selectedRows) {
        List<String> refusals = new ArrayList<>(4);
        List<String> tips = new ArrayList<>(4);
        // Maps each org id to the name of the first accepted template in this selection that would
        // become active, to catch two such templates of one org chosen together.
        Map<Long, String> activeOrgs = new HashMap<>(4);
        for (ListSelectedRow row : selectedRows) {
            // Each template is reloaded by id, so the checks see the stored state rather than the
            // list row.
            DynamicObject tpl = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), TPL_ENTITY);
            if (tpl == null) {
                refusals.add(msg("The template with id %s no longer exists.", "TplBaseOperation_0", row.getPrimaryKeyValue()));
                continue;
            }
            boolean accepted = check(tpl, refusals, tips);
            // Map.put returns the earlier name; for example, if T1 and T2 of org 7 both activate,
            // T1 gets null and T2 gets "T1", so T2 is refused. A third such template would name
            // T2.
            String other = accepted && activates(tpl) ? activeOrgs.put(tpl.getLong("org.id"), tpl.getString("name")) : null;
            if (other != null) {
                refusals.add(msg("Templates %s and %s are of the same organization; only one may be audited and enabled.",
                        "TplBaseOperation_1", other, tpl.getString("name")));
            }
        }
        return result(refusals, tips);
    }

    /** Checks the template of the form. */
    public BaseResult<?> beforeOperation(DynamicObject tpl) {
        List<String> refusals = new ArrayList<>(1);
        List<String> tips = new ArrayList<>(1);
        // A single template has no batch to compare with, so the accepted flag is not needed here.
        check(tpl, refusals, tips);
        return result(refusals, tips);
    }

    /** Adds the template's refusal or tip; false when refused. */
    private boolean check(DynamicObject tpl, List<String> refusals, List<String> tips) {
        String refusal = refuse(tpl);
        // The org lookup runs only for a template that is not yet refused and that the operation
        // would make active; it excludes the template itself so that the template never clashes
        // with its own stored row.
        if (refusal == null && activates(tpl)) {
            DynamicObject other = BusinessDataServiceHelper.loadSingle(TPL_ENTITY, "id,name", new QFilter[]{
                new QFilter("org", "=", tpl.getLong("org.id")), FilterHelper.getEnableAuditFilter(),
                new QFilter("id", "!=", tpl.getLong("id"))});
            if (other != null) {
                refusal = msg("Organization %s already has the audited and enabled template %s.", "TplBaseOperation_2",
                        tpl.getString("org.name"), other.getString("name"));
            }
        }
        if (refusal != null) {
            refusals.add(refusal);
            // A refused template adds no tip, because a refusal already stops the run.
            return false;
        }
        String tip = tip(tpl);
        if (tip != null) {
            tips.add(tip);
        }
        return true;
    }

    private BaseResult<?> result(List<String> refusals, List<String> tips) {
        // Any refusal outweighs every tip: all refusals are joined by newlines into one failure.
        if (!refusals.isEmpty()) {
            return BaseResult.fail(String.join("\n", refusals));
        }
        if (!tips.isEmpty()) {
            // Tips are joined the same way and end with the localized "Continue?" for the user to
            // confirm.
            return BaseResult.tip(String.join("\n", tips) + "\n" + msg("Continue?", "TplBaseOperation_3"));
        }
        return BaseResult.ok(null);
    }

    /** Why the template may not take the operation in its present state, or null. */
    protected abstract String refuse(DynamicObject tpl);

    /** What the user should know before the operation goes on, or null. */
    protected String tip(DynamicObject tpl) {
        return null;
    }

    /** Whether the template is audited and enabled after the operation. */
    protected boolean activates(DynamicObject tpl) {
        // By default the operation makes nothing active, so no org lookup or batch clash check
        // runs.
        return false;
    }

    protected static boolean isAudited(DynamicObject tpl) {
        return "C".equals(tpl.getString("status"));
    }

    protected static boolean isEnabled(DynamicObject tpl) {
        return "1".equals(tpl.getString("enable"));
    }

    /** The tip of an operation that takes the org's template out of use. */
    protected static String stopTip(DynamicObject tpl) {
        return msg("Employees of %s cannot apply for income proofs while template %s is out of use.",
                "TplBaseOperation_4", tpl.getString("org.name"), tpl.getString("name"));
    }

    /** What keeps the template's content from being audited, or null. */
    protected static String contentRefusal(DynamicObject tpl) {
        List<String> problems = new ArrayList<>(4);
        if (tpl.getDynamicObject("org") == null) {
            problems.add(msg("no organization", "TplBaseOperation_5"));
        }
        if (tpl.getDynamicObjectCollection("reason").isEmpty()) {
            problems.add(msg("no apply reason", "TplBaseOperation_6"));
        }
        IncomeProofTplService tplService = new IncomeProofTplService();
        Map<String, Boolean> issueTypeMap = tplService.getIssueTypeMap(tpl);
        boolean isPaper = issueTypeMap.get("ispageissue");
        boolean isElec = issueTypeMap.get("iselecissue");
        if (!isPaper && !isElec) {
            problems.add(msg("no issue type", "TplBaseOperation_7"));
        }
        // A receive way is demanded only when paper issue is allowed.
        if (isPaper && tplService.getReceiveWays(tpl).isEmpty()) {
            problems.add(msg("no receive way for paper proofs", "TplBaseOperation_8"));
        }
        DynamicObjectCollection rows = tpl.getDynamicObjectCollection("entryentity");
        if (rows.isEmpty()) {
            problems.add(msg("no print template", "TplBaseOperation_9"));
        }
        // Rows are reported from 1, as i + 1, so the row numbers in messages match what the user
        // sees.
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (row.getDynamicObject("printtpl") == null) {
                problems.add(msg("row %s has no print template", "TplBaseOperation_10", i + 1));
            }
            if (row.getDynamicObjectCollection("mulreasonentry").isEmpty()) {
                problems.add(msg("row %s has no apply reason", "TplBaseOperation_11", i + 1));
            }
            // An e-contract template is demanded on each row only when electronic issue is
            // allowed.
            if (isElec && row.getDynamicObject("econtpl") == null) {
                problems.add(msg("row %s has no e-contract template", "TplBaseOperation_12", i + 1));
            }
        }
        // All problems are joined into one message, for example "Template X cannot be audited: no
        // apply reason, row 2 has no print template."
        return problems.isEmpty() ? null : msg("Template %s cannot be audited: %s.", "TplBaseOperation_13",
                tpl.getString("name"), String.join(", ", problems));
    }

    protected static String msg(String text, String resId, Object... args) {
        return IncomeProofBillService.msg(text, resId, args);
    }
}
