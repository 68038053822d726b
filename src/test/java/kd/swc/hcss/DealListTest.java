/*
 * Checks the handling list, the card that counts bills by handling status, the issue log list,
 * print data and the SSC form, all against deal.json. List operations must pass the same status
 * checks as the handling form, some from several selected rows. Links, clicks and dialogs open
 * further forms, whose output is checked in order, and assertAbsent proves what must not appear.
 */
package kd.swc.hcss;

import static host.Scripts.assertAbsent;
import static host.Scripts.assertInOrder;

import java.util.List;

import host.Scripts;
import org.junit.jupiter.api.Test;

/** The handling list, the handling card, the issue log list, printing and the SSC handling form. */
class DealListTest {

    /**
     * Every test here plays on deal.json.
     */
    private static List<String> run(String... lines) {
        return Scripts.play("deal.json", lines);
    }

    @Test
    void theHandlingListShowsBillsInHandling() {
        // The billstatus filter offers only C to F, and bill 1001 is not listed. The applyreason
        // picker is limited to org 100, so it offers 5 but not 6.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "filterf7 applyreason.name");
        assertInOrder(out, "filter choices of billstatus: [C, D, E, F]", "list hcss_incomeproofhandle where dealstatus != ",
                "columns [billno (fixed), person.name (fixed), person.number (fixed), applyreason.name, printtpl.name, "
                        + "billstatus (fixed), dealstatus (fixed), printnum]",
                "row 1002: B2", "picker applyreason.name on hcss_applyreason where createorg in [100]", "5 Visa");
        assertAbsent(out, "row 1001:");
        assertAbsent(out, "6 Loan");
    }

    @Test
    void listOperationsRunTheFormsChecks() {
        // Issuing 1004 and 1008 together succeeds and refreshes both rows. downcustomatt on 1006
        // downloads its own file. Issuing 1003 is refused because it is to confirm.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "select 1004 1008", "op issued",
                "select 1006", "op downcustomatt", "select 1003", "op issued");
        assertInOrder(out, "operation issued succeeded [1004, 1008]", "preview {name=Std proof.pdf", "row 1004: B4",
                "row 1008: B8, Ann Lee, P1, -, Std proof, C, I, 2", "download /att/mine.pdf",
                "error: Bill B3: \"Issue\" is not allowed while its handling status is \"to confirm\".",
                "operation issued cancelled");
    }

    @Test
    void theListConfirmsWithoutAskingAndRefusesToCheckABillToConfirm() {
        // From the list, checkapprove on 1003 is refused, and firmcommit succeeds with no YesNo
        // question; assertAbsent proves no confirm line was printed.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "select 1003", "op checkapprove", "op firmcommit");
        assertInOrder(out, "error: Bill B3 is to confirm: modify it on the bill to check its income again.",
                "operation checkapprove cancelled", "operation firmcommit succeeded [1003]",
                "row 1003: B3, Ann Lee, P1, -, Std proof, C, C");
        assertAbsent(out, "confirm [firmcommit]");
    }

    @Test
    void viewIssueLogWithoutSelectionShowsAllViewableLogs() {
        // With no rows selected, viewissuelog opens the log list with isSelect false and succeeds
        // with an empty id list, not a demand to select rows.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "op viewissuelog");
        assertInOrder(out, "show form hcss_issueprooflog (MainNewTabPage) {isSelect=false}", "row 400: B8",
                "operation viewissuelog succeeded []");
        assertAbsent(out, "Select rows first.");
    }

    @Test
    void listResignGoesThroughTheDialog() {
        // Resign opens the dialog preset to the bill's lawentity 301 and cancels the list op.
        // Saving the dialog with 300 returns isOk to the list, which then runs resign on 1005 and
        // refreshes its row.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "select 1005", "op resign",
                "set lawentity 300", "op save");
        assertInOrder(out, "show form hcss_dealresign (Modal) {id=[1005], lawentity=301}", "operation resign cancelled",
                "return to parent {lawentity=300, isOk=true}", "operation resign succeeded [1005]",
                "row 1005: B5, Ann Lee, P1, -, Std proof, C, K, 1");
    }

    @Test
    void printnumOpensTheIssueLogOfTheBill() {
        // The printnum link filters the log to the one bill, so row 400 of 1008 shows and row 401
        // does not. Bill 1002, still to check, is refused.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "link printnum 1008", "close",
                "link printnum 1002");
        assertInOrder(out, "show form hcss_issueprooflog (MainNewTabPage) {isSelect=true}",
                "list hcss_issueprooflog where incomeproofbill in [1008]", "row 400: B8", "close hcss_issueprooflog",
                "error: Bill B2: \"View issue records\" is not allowed while its handling status is \"to check\".");
        assertAbsent(out, "row 401");
    }

    @Test
    void theBillnoLinkOfAWithdrawnBillIsRefused() {
        // User 2 withdraws bill 1010 after user 1's list has shown it; the billno link then gives
        // an error and opens no handling form.
        List<String> out = run("user 1", "list hcss_incomeproofhandle", "user 2", "open hcss_incomeproofbill edit 1010",
                "op unsubmit", "close", "user 1", "link billno 1010");
        assertInOrder(out, "row 1010: B10", "operation unsubmit succeeded [1010]", "> link billno 1010",
                "error: 单据已被撤回，无法查看详情。");
        assertAbsent(out, "show form hcss_incomeproofhandle");
    }

    @Test
    void theCardCountsBillsAndOpensTheList() {
        // User 2 sees only the no-permission panel, and user 3 sees counts. Clicking a count of 0
        // opens no form, which assertAbsent checks over both users.
        List<String> none = run("user 2", "open hcss_incomedealcard", "show flexnotperm flexcontent",
                "user 3", "open hcss_incomedealcard", "show issued approveing", "click approveing");
        assertInOrder(none, "flexnotperm, visible true", "flexcontent, visible false", "issued, visible true, "
                + "enabled true, must false, text 1", "approveing, visible true, enabled true, must false, text 0");
        assertAbsent(none, "show form");
        // For user 1, clicking the count of 5 opens the handling list filtered to statuses A and
        // B, which holds 1002 and 1003 but not 1004.
        List<String> out = run("user 1", "open hcss_incomedealcard", "show approveing issued signfail",
                "click approveing");
        assertInOrder(out, "approveing, visible true, enabled true, must false, text 5", "issued, visible true, "
                + "enabled true, must false, text 1", "signfail, visible true, enabled true, must false, text 1",
                "show form hcss_incomeproofhandle (MainNewTabPage) {dealstatus=[A, B]}",
                "list hcss_incomeproofhandle where dealstatus !=  AND dealstatus in [A, B]", "row 1002", "row 1003");
        assertAbsent(out, "row 1004");
    }

    @Test
    void theIssueLogListShowsWhatTheUserMaySee() {
        // Each filter picker narrows its choices: templates of the handling form, orgs of 100, and
        // income templates of org 100. Rows 400 and 401 show, 402 does not. The billno link opens
        // bill 1008 for viewing only, so setting a field is refused.
        List<String> out = run("user 1", "list hcss_issueprooflog", "filterf7 incomeproofbill.printtpl.name",
                "filterf7 incomeproofbill.org.name", "filterf7 incomeproofbill.incometpl.name",
                "link incomeproofbill_billno 400", "set lawentity 300");
        assertInOrder(out, "row 400: B8", "row 401: B5",
                "picker incomeproofbill.printtpl.name on print_template where formid.number = hcss_incomeproofhandle",
                "200 Std proof", "201 Dated proof", "picker incomeproofbill.org.name on bos_org where id in [100]",
                "100 HQ", "on hcss_incomeprooftpl where org.id in [100]",
                "show form hcss_incomeproofhandle (MainNewTabPage) pk 1008", "is open for viewing only");
        assertAbsent(out, "row 402");
        assertAbsent(out, "202 Other");
        assertAbsent(out, "101 Branch");
    }

    @Test
    void printingGivesTheCheckedValuesByRevenueField() {
        // The salaryfields data set gives one row keyed by revenue field, holding the checked
        // values; the head data set gives none for this bill.
        assertInOrder(run("user 1", "print hcss_incomeproofhandle salaryfields 1003",
                "print hcss_incomeproofhandle head 1003"),
                "print data salaryfields of hcss_incomeproofhandle 1003: 1 row(s)", "{RF1=7000.00, RF2=80000}",
                "print data head of hcss_incomeproofhandle 1003: 0 row(s)");
    }

    @Test
    void theSscFormOpensABillAndACopyDropsDisabledBaseData() {
        // Opened for edit, 1005 shows lawentity 301; a copy with iscopy=true drops lawentity but
        // keeps econtpl 310.
        List<String> out = run("user 1", "open hcss_incomeproofhandlessc edit 1005", "show lawentity", "close",
                "open hcss_incomeproofhandlessc copy 1005 iscopy=true", "show lawentity econtpl");
        assertInOrder(out, "lawentity = 301 Old Ltd", "close", "lawentity = -", "econtpl = 310 E-tpl");
    }
}
