/*
 * Plays scripts on deal.json against the handling form and checks results in order. Opening a bill
 * calculates its income into entryentity. Checkapprove and resign open dialogs whose save returns
 * values to the form, which then runs the operation. Modify, saveincomeinfo, firmcommit and issued
 * move the handling status, read back by closing and reopening the bill. User, status and showway
 * decide which buttons and rows are enabled.
 */
package kd.swc.hcss;

import static host.Scripts.assertAbsent;
import static host.Scripts.assertInOrder;

import java.util.List;

import host.Scripts;
import org.junit.jupiter.api.Test;

/** Handling an approved income proof on hcss_incomeproofhandle and its dialogs. */
class DealTest {

    /**
     * Every test here plays on deal.json.
     */
    private static List<String> run(String... lines) {
        return Scripts.play("deal.json", lines);
    }

    @Test
    void openingAnApprovedBillCalculatesItsIncome() {
        // Bill 1001 calculates on open: Monthly and Annual get values, Bonus gets none and a
        // warning, checkapprove shows and issued hides. Bill 1006 shows firmcommit, downcustomatt
        // and its own template attachment.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1001",
                "show entryentity checkvalue ratetableflex checkapprove issued position customtpl",
                "open hcss_incomeproofhandle edit 1006", "show incomeinfo firmcommit downcustomatt customtpl");
        assertInOrder(out, "operation result: success 计算: 核定收入结果 [Warning: Bonus: the person's salary file has no value",
                "entryentity = [{revenuefield=111 Monthly, calvalue=7000.00, checkvalue=7000.00, entdescription=}, "
                        + "{revenuefield=112 Annual, calvalue=84000.00, checkvalue=84000.00, entdescription=}, "
                        + "{revenuefield=113 Bonus, calvalue=, checkvalue=,", "row 0 enabled", "ratetableflex, visible true", "checkapprove, visible true", "issued, visible false",
                "position = 30 Clerk, visible true", "customtpl, visible false",
                "incomeinfo, visible false", "firmcommit, visible true", "downcustomatt, visible true",
                "customtpl, visible true, enabled true, must false, attachments [{name=mine.pdf");
    }

    @Test
    void aDeletedPrintTemplateChangesNothing() {
        // Bill 1007's template is deleted, so opening errors, entryentity stays empty and
        // incomeinfo hidden; saveincomeinfo then has nothing to store and is cancelled.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1007", "show entryentity incomeinfo",
                "op saveincomeinfo");
        assertInOrder(out, "error: 打印模板已被删除", "entryentity = [],", "incomeinfo, visible false",
                "error: Bill B7 has no income information: check its income first.", "saveincomeinfo cancelled");
    }

    @Test
    void checkApproveAsksTheRateDateAndStoresTheIncome() {
        // Revenue field Dated needs a rate date, so checkapprove warns and opens the dialog. Save
        // fails without the date; with it, save returns the date and runs checkapprove. The
        // reopened bill is at B with a value for Dated, and no return ever carried an empty date.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1002",
                "op checkapprove", "op save", "set exratedate 2024-03-01", "op save", "close",
                "open hcss_incomeproofhandle edit 1002", "show dealstatus entryentity");
        assertInOrder(out, "Warning: Dated needs an exchange-rate date.", "show form hcss_checkapprove (Modal) {id=1002}",
                "operation save failed: exratedate is required.", "> set exratedate",
                "return to parent {exratedate=2024-03-01, isOk=true}", "operation checkapprove succeeded [1002]",
                "> open", "dealstatus = B", "{revenuefield=114 Dated, calvalue=7000.00, checkvalue=7000.00");
        assertAbsent(out, "return to parent {exratedate=-");
    }

    @Test
    void aRateIsUsedOnlyFromItsEffectiveDate() {
        // A date before the rate takes effect finds no rate, so the dialog still returns but Dated
        // gets a warning.
        assertInOrder(run("user 1", "open hcss_incomeproofhandle edit 1002", "op checkapprove",
                "set exratedate 2019-06-01", "op save"), "return to parent {exratedate=2019-06-01",
                "Warning: Dated: exchange-rate table Std rates has no rate from Dollar to Yuan on 2019-06-01.");
    }

    @Test
    void theDialogsCheckFunctionAndDataPermission() {
        // User 2 lacks function permission, so the dialog's save is cancelled. User 3, opened from
        // hstc, passes showway to the dialog and is refused the same way. On 1005, resign's save
        // asks about changed data permission and is cancelled. No dialog returns to its form.
        List<String> out = run("user 2", "open hcss_incomeproofhandle edit 1002", "op checkapprove",
                "set exratedate 2024-03-01", "op save",
                "user 3", "open hcss_incomeproofhandle edit 1002 showway=hstc", "op checkapprove",
                "set exratedate 2024-03-01", "op save",
                "open hcss_incomeproofhandle edit 1005", "op resign", "op save");
        assertInOrder(out, "You have no permission for", "operation save cancelled",
                "show form hcss_checkapprove (Modal) {showway=hstc, id=1002}", "You have no permission for",
                "operation save cancelled", "show form hcss_dealresign", "confirm (YesNo): 您的数据权限已发生变更",
                "operation save cancelled");
        assertAbsent(out, "return to parent");
    }

    @Test
    void rateTableShowsTheRatesUsed() {
        // The three checks are separate because assertInOrder only moves forward, and Monthly,
        // Annual and the rate fields all follow the same "opened" line.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1001", "op ratetable", "show entryentity");
        assertInOrder(out, "form hcss_ratedetail (dynamic) opened", "revenuefield=111 Monthly, exratedate=");
        assertInOrder(out, "form hcss_ratedetail (dynamic) opened", "revenuefield=112 Annual, exratedate=");
        assertInOrder(out, "exratetable=90 Std rates, originalcurrency=2 Dollar, targetcurrency=1 Yuan, "
                + "exchangerate=7, quotetype=0}]");
    }

    @Test
    void saveIncomeInfoStoresTheCheckedValues() {
        // Row 0's check value is set to 6500; reopening shows it stored, status B and row 0
        // disabled.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1001", "set checkvalue 6500 0",
                "op saveincomeinfo", "close", "open hcss_incomeproofhandle edit 1001", "show dealstatus checkvalue");
        assertInOrder(out, "operation saveincomeinfo succeeded [1001]", "> open", "dealstatus = B",
                "checkvalue = [6500, 84000.00, ], visible true, enabled true, must false, row 0 disabled");
    }

    @Test
    void modifyOpensTheIncomeAndSaveStoresIt() {
        // Modify is refused on 1002, which is to check. On 1003 it enables row 0, lawentity and
        // save and hides firmcommit, and the value set on row 1 is stored and read back after
        // reopening.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1002", "op modify",
                "open hcss_incomeproofhandle edit 1003", "op modify", "show checkvalue lawentity save firmcommit",
                "set checkvalue 79000 1", "op save", "close", "open hcss_incomeproofhandle edit 1003",
                "show checkvalue");
        assertInOrder(out, "error: Bill B2: \"Modify\" is not allowed while its handling status is \"to check\".",
                "> op modify", "checkvalue = [7000.00, 80000], visible true, enabled true, must false, row 0 enabled",
                "lawentity = 300 Acme Ltd, visible true, enabled true", "save, visible true", "firmcommit, visible false",
                "operation save succeeded [1003]", "> open", "checkvalue = [7000.00, 79000]");
    }

    @Test
    void aBillToConfirmIsCheckedAgainOnlyWhileModified() {
        // On 1003, to confirm, checkapprove is hidden until modify. After modify it runs, sets
        // status B, recalculates the income and hides again.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1003", "show checkapprove", "op modify",
                "op checkapprove", "show dealstatus checkvalue checkapprove");
        assertInOrder(out, "checkapprove, visible false", "operation modify succeeded", "operation checkapprove succeeded [1003]",
                "dealstatus = B", "checkvalue = [7000.00, 84000.00, ]", "checkapprove, visible false");
    }

    @Test
    void firmCommitAsksWhenTheCheckedIncomeDiffers() {
        // 1003's checked income differs, so firmcommit asks and is cancelled until "answer yes"
        // runs it. Reopened at C, issued shows and lawentity is locked; issuing previews the proof
        // and moves the bill to K.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1003", "op firmcommit", "answer yes",
                "close", "open hcss_incomeproofhandle edit 1003", "show dealstatus issued lawentity", "op issued",
                "show dealstatus");
        assertInOrder(out, "confirm [firmcommit] (YesNo): The checked income of bill B3 differs",
                "operation firmcommit cancelled", "> answer yes", "operation firmcommit succeeded [1003]",
                "> open", "dealstatus = C", "issued, visible true",
                "lawentity = 300 Acme Ltd, visible true, enabled false", "preview {name=Std proof.pdf", "dealstatus = K");
    }

    @Test
    void viewFlowchartShowsTheBillsFlow() {
        // viewflowchart shows the flowchart of the bill's own form, then reports itself cancelled.
        assertInOrder(run("user 1", "open hcss_incomeproofhandle edit 1003", "op viewflowchart"),
                "flowchart of hcss_incomeproofbill 1003", "operation viewflowchart cancelled");
    }

    @Test
    void issuedStoresTheIssueAndPreviewsTheProof() {
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1004", "op issued", "close",
                "open hcss_incomeproofhandle edit 1004", "show dealstatus printnum viewissuelog",
                "open hcss_incomeproofhandle edit 1003", "op issued");
        assertInOrder(out, "operation issued succeeded [1004]", "preview {name=Std proof.pdf, url=/print/task/",
                "> open", "dealstatus = I", "printnum = 1", "viewissuelog, visible true",
                "error: Bill B3: \"Issue\" is not allowed while its handling status is \"to confirm\".",
                "operation issued cancelled");
    }

    @Test
    void resignSignsWithTheChosenLegalEntity() {
        // Clearing lawentity makes the dialog's save fail on the required field. With 300 it
        // returns, resign runs, and the reopened bill is at K with 300 and a file named after the
        // bill.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1005", "op resign", "set lawentity -", "op save",
                "set lawentity 300", "op save", "close", "open hcss_incomeproofhandle edit 1005", "show dealstatus lawentity attachmentpanel");
        assertInOrder(out, "show form hcss_dealresign (Modal) {id=[1005], lawentity=301}", "operation resign cancelled",
                "operation save failed: lawentity is required.", "> set lawentity 300",
                "return to parent {lawentity=300, isOk=true}", "operation resign succeeded [1005]", "> open",
                "dealstatus = K", "lawentity = 300 Acme Ltd",
                "attachmentpanel, visible true, enabled true, must false, attachments [{name=B5.pdf");
        // The refused save prints "operation save failed", not an "error:" line, so no error line
        // may appear.
        assertAbsent(out, "error:");
    }

    @Test
    void aPendingItemFromHstcKeepsTheIncomeReadOnly() {
        // Opened from hstc as a pending item, row 0 stays disabled and checkapprove hidden, where
        // a plain open of 1001 enables the row and shows checkapprove.
        List<String> out = run("user 1", "open hcss_incomeproofhandle edit 1001 showway=hstc ifPending=\"true\"",
                "show checkvalue checkapprove");
        assertInOrder(out, "checkvalue = [7000.00, 84000.00, ], visible true, enabled true, must false, row 0 disabled",
                "checkapprove, visible false");
    }
}
