/*
 * Plays scripted user sessions over the income proof template form, its list and the apply reason
 * form against the records in config.json, and checks the effects each session shows in the listed
 * order; some tests also require that a text never appears. Steps within one script depend on the
 * state earlier steps leave behind, such as template 20 being disabled or unaudited before
 * template 21 is audited.
 */
package kd.swc.hcss;

import static host.Scripts.assertAbsent;
import static host.Scripts.assertInOrder;
import static host.Scripts.play;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Income proof templates and apply reasons (IncomeProofTplPlugin, IncomeProofTplList, AppliyReasonPlugin). */
class IncomeProofTplTest {
    /**
     * Every test names this one file, so numbers in the scripts, such as org 100 or template 20,
     * are records in it.
     */
    private static final String DATA = "config.json";

    @Test
    void newTemplateIssueTypesAndUpload() {
        List<String> out = play(DATA, "user 1", "open hcss_incomeprooftpl new",
                "show issuetype receivewayentry econtpl customtpldesc",
                "set iselecissue true", "show issuetype econtpl", "addrow entryentity", "set econtpl 15 0",
                "set ispageissue false", "show issuetype receivewaycfg receivewayentry",
                "set iselecissue false", "show issuetype econtpl",
                "set isuploadtpl true", "show customtpldesc", "set customtpldesc \"bring ID\"", "set isuploadtpl false",
                "show customtpldesc", "set ispageissue true", "show issuetype receivewaycfg receivewayentry");
        // Traced: turning electronic issue on gives ,0,1,, and shows econtpl; turning paper off
        // gives ,1,,, hides receivewaycfg and empties receivewayentry; turning electronic off too
        // leaves just , and hides econtpl, whose row now shows -; unticking isuploadtpl clears the
        // bring ID text; turning paper on again restores ,0,, and the 1 Site row.
        assertInOrder(out, "issuetype = ,0,,", "receivewayentry = [{receiveway=1 Site}]", "econtpl = [], visible false",
                "customtpldesc = -, visible false", "issuetype = ,0,1,,", "econtpl = [], visible true",
                "issuetype = ,1,,", "receivewaycfg, visible false", "receivewayentry = [],",
                "issuetype = ,", "econtpl = [-], visible false",
                "customtpldesc = -, visible true", "customtpldesc = -, visible false",
                "issuetype = ,0,,", "receivewaycfg, visible true", "receivewayentry = [{receiveway=1 Site}]");
    }

    @Test
    void pickersFilterTheirChoices() {
        List<String> out = play(DATA, "user 1", "open hcss_incomeprooftpl new", "f7 reason", "set org 100", "f7 reason",
                "addrow entryentity", "f7 mulreasonentry", "set reason 3,4", "f7 mulreasonentry",
                "set printtpl 10 0", "addrow entryentity", "f7 printtpl", "f7 receiveway", "f7 econtpl");
        // Each picker is cancelled until its source is set, then narrowed: reasons to org 100, row
        // reasons to the header's 3 and 4, the next row's print templates to 11 once row 0 holds
        // 10, and receive ways to those other than the 1 already listed.
        assertInOrder(out, "picker reason cancelled", "picker reason on hcss_applyreason where createorg in [100]",
                "3 Visa", "4 Loan", "tip: 请先维护员工可选证明用途。", "picker mulreasonentry cancelled",
                "picker mulreasonentry on hcss_applyreason where id in [3, 4]",
                "picker printtpl on print_template where id in [11]", "11 PT B",
                "picker receiveway on hcss_receiveway where id not in [1]", "2 Mail", "picker econtpl", "15 Sign");
        // Rent belongs to org 101, as the list test's picker shows, so it must stay out of the org
        // 100 picker.
        assertAbsent(out, "Rent");
        assertAbsent(out, "Stamp");
    }

    @Test
    void reasonsFollowTheHeaderAndTheOrg() {
        List<String> out = play(DATA, "user 1", "open hcss_incomeprooftpl new", "set org 100", "set reason 3,4",
                "addrow entryentity", "set mulreasonentry 3,4 0", "addrow entryentity", "set mulreasonentry 3 1",
                "set reason 4", "show mulreasonentry",
                "open hcss_incomeprooftpl edit 21", "show reason", "set org 101", "show reason");
        // Narrowing the header reasons from 3,4 to 4 leaves row 0 with [4 Loan] and row 1, which
        // held only 3, empty; the > set org 101 fragment pins the last readout after the org
        // change.
        assertInOrder(out, "mulreasonentry = [[4 Loan], []]", "reason = [4 Loan, -]", "> set org 101",
                "reason = [4 Loan],");
    }

    @Test
    void formOperationsCheckTheTemplateFirst() {
        List<String> out = play(DATA, "user 1", "open hcss_incomeprooftpl edit 21", "op audit",
                "open hcss_incomeprooftpl edit 20", "op disable", "answer no", "show enable", "op disable",
                "answer yes", "op enable", "op unaudit", "answer yes", "op auditconfirmchange",
                "open hcss_incomeprooftpl edit 21", "op audit", "set name \"HO main\"", "op auditconfirmchange",
                "open hcss_incomeprooftpl edit 21", "show status enable name", "user 2", "op save");
        // Template 20 (HO live) is HO's audited, enabled template, so auditing 21 is refused while
        // it stays so; answering no to the disable question keeps enable = 1, and
        // auditconfirmchange on 20 once unaudited is refused with the save hint.
        assertInOrder(out, "error: Organization HO already has the audited and enabled template HO live.",
                "operation audit cancelled", "confirm [disable] (YesNo): Employees of HO cannot apply", "> answer no",
                "enable = 1,", "confirm [disable]", "> answer yes", "operation disable succeeded [20]",
                "operation enable succeeded [20]", "operation unaudit succeeded [20]",
                "error: Template HO live is not audited; save it instead.", "operation audit succeeded [21]",
                "operation auditconfirmchange succeeded [21]", "status = C,", "enable = 1,", "name = HO main,",
                "error: You have no data permission on organisation 100.", "operation save cancelled");
    }

    @Test
    void auditRefusesIncompleteOrCompetingTemplates() {
        List<String> out = play(DATA, "user 1", "open hcss_incomeprooftpl edit 22", "op audit",
                "list hcss_incomeprooftpl", "select 20 22", "op disable", "answer yes", "op audit", "op refresh",
                "select 21 23", "op audit", "select 21", "op audit", "op enable");
        // Auditing 20 and 22 together reports both reasons in one message; once 20 reads C, 0
        // (audited but disabled), 21 alone passes, while 21 with 23 is refused as two templates of
        // one org.
        assertInOrder(out, "error: Template Branch draft cannot be audited: row 1 has no e-contract template.",
                "operation disable succeeded [20, 22]",
                "Template HO live is already audited.\nTemplate Branch draft cannot be audited",
                "HO live, HO, C, 0", "error: Templates HO draft and HO spare are of the same organization",
                "operation audit succeeded [21]", "error: Template HO draft is already enabled.");
    }

    @Test
    void listStartsWithoutOrgAndChecksSelectedRows() {
        List<String> out = play(DATA, "user 1", "list hcss_incomeprooftpl", "show tbl_auditconfirmchange",
                "user 2", "filterf7 reason.fbasedataid.name", "user 1", "select 20", "op unaudit", "answer yes", "op refresh",
                "select 21", "op audit");
        // After the list unaudits 20 it reads A, 1, and 21 can then be audited even though 20 is
        // still enabled, so the rival check needs a template both audited and enabled.
        assertInOrder(out, "list hcss_incomeprooftpl", "tbl_auditconfirmchange, visible false",
                "picker reason.fbasedataid.name on hcss_applyreason where createorg in [101]", "5 Rent",
                "confirm [unaudit] (YesNo): Employees of HO cannot apply", "operation unaudit succeeded [20]",
                "HO live, HO, A, 1", "operation audit succeeded [21]");
        assertAbsent(out, "org.name =");
        assertAbsent(out, "Visa");
    }

    @Test
    void applyReasonSaveNeedsADataRight() {
        List<String> out = play(DATA, "user 2", "open hcss_applyreason new", "set name Study", "set createorg 100",
                "op save", "set createorg 101", "op save");
        assertInOrder(out, "error: You have no data permission on organisation 100.", "operation save cancelled",
                "operation save succeeded");
    }
}
