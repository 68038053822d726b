/*
 * Drives the employee's own income proof bill through scripts on apply.json and checks output
 * lines in order. Opening must fill person data from the user's single template or be cancelled.
 * Reason, template, issue type, receive way and upload each show, hide or require the fields they
 * drive, and the pickers follow them. Save names the first missing field, while submit lists all
 * of them. Other tests cover preview, reopening stored bills, copies, the side panel and both
 * lists.
 */
package kd.swc.hcss;

import static host.Scripts.assertInOrder;
import static host.Scripts.play;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An employee applies for an income proof on hcss_incomeproofbill and finds it in the list. */
class ApplyTest {
    /**
     * Opening prints this when the user has no usable template or more than one.
     */
    private static final String NO_TPL = "cancelled: 无可用收入证明方案";

    @Test
    void newBillHoldsPersonDataTemplateAndHiddenIssueFields() {
        // User 1's new bill is filled from the person's data with issue fields hidden; user 4's
        // bill is opened only to show that isuploadtpl is hidden there, while user 1 sees it.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill new",
                "show employee headsculpture position adminorg vectorapadminorg phone incometpl org flextips issuetype receiveway isuploadtpl",
                "user 4", "open hcss_incomeproofbill new", "show isuploadtpl");
        assertInOrder(out, "employee = 60 Ann", "headsculpture = /a.png", "position = 70 Engineer, visible true",
                "adminorg = -, visible false", "vectorapadminorg, visible false", "phone = 555, visible true",
                "incometpl = 20", "org = 100", "flextips, visible false", "issuetype = -, visible false",
                "receiveway = -, visible false", "isuploadtpl = false, visible true", "isuploadtpl = false, visible false");
    }

    @Test
    void openIsCancelledWithTwoTemplatesOrNone() {
        // Each cancel text must come after its own "user" line, so both user 3 and user 5 are
        // refused.
        List<String> out = play("apply.json", "user 3", "open hcss_incomeproofbill new", "user 5", "open hcss_incomeproofbill new");
        assertInOrder(out, "user 3", NO_TPL, "user 5", NO_TPL);
    }

    @Test
    void drivingFieldsLinkTheirFields() {
        // Each set is followed by a show of the fields it drives. Reason 3 shows flextips and
        // requires printtpl but keeps issuetype hidden until printtpl 6 is set. Reason 4 fills
        // printtpl 5 and issuenum 0. Issuetype 0 turns issuenum to 1 and shows receiveway.
        // Receiveway 2 shows and requires the mailing fields. Upload true hides printtpl and shows
        // attachmentpanel.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill new",
                "set applyreason 3", "show flextips printtpl issuetype", "set printtpl 6", "show issuetype",
                "set applyreason 4", "show printtpl issuenum", "set issuetype 0", "show issuenum receiveway mailinginfo",
                "set receiveway 2", "show mailinginfo recipientaddress",
                "set isuploadtpl true", "show printtpl attachmentpanel issuetype");
        assertInOrder(out, "flextips, visible true", "printtpl = -, visible true, enabled true, must true", "issuetype = -, visible false",
                "issuetype = -, visible true, enabled true, must true", "printtpl = 5 PT5", "issuenum = 0, visible false", "issuenum = 1, visible true, enabled true, must true",
                "receiveway = -, visible true, enabled true, must true", "mailinginfo, visible false",
                "mailinginfo, visible true", "recipientaddress = -, visible true, enabled true, must true",
                "printtpl = -, visible false", "attachmentpanel, visible true", "issuetype = 0, visible true");
    }

    @Test
    void turningUploadOffEmptiesTheAttachments() {
        // Bill 206 is stored with upload on and one attachment; turning upload off makes printtpl
        // required again and empties the attachment list.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill edit 206", "show attachmentpanel",
                "set isuploadtpl false", "show printtpl attachmentpanel");
        assertInOrder(out, "attachmentpanel, visible true, enabled true, must false, attachments [{name=mine.pdf",
                "printtpl = -, visible true, enabled true, must true", "attachmentpanel, visible false, enabled true, must false, attachments []");
    }

    @Test
    void pickersFollowTheTemplateAndTheReason() {
        // Before any reason is set, the printtpl picker gives a tip and is cancelled. The reason
        // picker offers 3 and 4. After reason 4, printtpl offers only template 5, and receiveway
        // offers 1 and 2.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill new", "f7 printtpl", "f7 applyreason",
                "set applyreason 4", "f7 printtpl", "f7 receiveway");
        assertInOrder(out, "tip: 请先选择证明用途。", "picker printtpl cancelled", "picker applyreason on hcss_applyreason where id in [3, 4]",
                "picker printtpl on print_template where id in [5]", "picker receiveway on hcss_receiveway where id in [1, 2]");
    }

    @Test
    void saveAndSubmitRefuseWhatThePathLacksAndStoreWhatPasses() {
        // Each op runs while one more field is missing. Save names the first missing field:
        // applyreason, then printtpl, then receiveway. Submit lists every missing field in one
        // error and is cancelled. Once the recipient fields are set, save numbers the bill and
        // stores status A with datasource 1. Submit then moves it to B, sets handling status A and
        // shows the right panel.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill new", "op save", "op submit",
                "set applyreason 3", "op save", "set printtpl 6", "set issuetype 0", "op save", "set receiveway 2", "op submit",
                "set recipient Ann", "set recipientphone 555", "set recipientaddress 91", "op save", "show billno billstatus datasource",
                "op submit", "show billstatus dealstatus flextips splitcontainerap");
        assertInOrder(out, "operation save failed: applyreason is required.",
                "error: Fill in the purpose, the print template, the issue type.", "operation submit cancelled",
                "operation save failed: printtpl is required.", "operation save failed: receiveway is required.",
                "error: Fill in the recipient, the recipient's phone, the address.", "operation save succeeded",
                "billno = INCOMEPROOFBILL-000042", "billstatus = A", "datasource = 1", "operation submit succeeded",
                "billstatus = B", "dealstatus = A", "flextips, visible false", "hidden panels {right=false}");
    }

    @Test
    void saveRefusesASubmittedBill() {
        // Bill 202 is already submitted, so save stops with an error naming its billno.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill edit 202", "op save");
        assertInOrder(out, "error: Bill B2 has been submitted and cannot be changed.", "operation save cancelled");
    }

    @Test
    void previewOpensTheTemplateUrlOrSaysItIsDeleted() {
        // Bill 201's template 5 still exists, so preview opens a URL carrying formid, tplid and
        // the bill's pk; bill 203's template is gone, so only a tip appears.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill edit 201", "op previewprinttpl",
                "open hcss_incomeproofbill edit 203", "op previewprinttpl");
        assertInOrder(out, "open url /print/preview?formid=hcss_incomeproofhandle&tplid=5&pkid=201", "edit 203",
                "op previewprinttpl", "tip: 打印模板已被删除");
    }

    @Test
    void reopeningReplaysStatesWarnsAndShowsHandlingAttachments() {
        // Reopening rebuilds field states from stored values. Bill 201, with issuenum 2 and mail
        // as receive way, shows its mailing info. Bill 203 warns that its template is deleted.
        // Submitted bill 202 shows printtpl disabled and the handling attachments.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill edit 201",
                "show issuenum receiveway mailinginfo", "open hcss_incomeproofbill edit 203",
                "open hcss_incomeproofbill edit 202", "show printtpl attachmentpanelhandle flextips");
        assertInOrder(out, "issuenum = 2, visible true, enabled true, must true", "receiveway = 2 Mail, visible true",
                "mailinginfo, visible true", "edit 203", "tip: 打印模板已被删除", "printtpl = 6 PT6, visible true, enabled false",
                "attachmentpanelhandle, visible true, enabled true, must false, attachments [{name=signed.pdf", "flextips, visible false");
    }

    @Test
    void aCopyLosesDisabledBaseData() {
        // With iscopy=true the copy of 205 keeps applyreason 3 but loses printtpl; without it, the
        // copy keeps printtpl 7.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill copy 205 iscopy=true", "show applyreason printtpl",
                "open hcss_incomeproofbill copy 205", "show printtpl");
        assertInOrder(out, "applyreason = 3 Visa", "printtpl = -", "printtpl = 7 PT7");
    }

    @Test
    void sidePanelFollowsTheBill() {
        // A new bill, and bill 204 opened with a businessKey, both hide the right panel. Bill 201
        // shows it with splitpanelap1 expanded, and its submit is followed by a refresh.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill new", "show splitcontainerap",
                "open hcss_incomeproofbill edit 204 businessKey=k", "show splitcontainerap rightmainpanel",
                "open hcss_incomeproofbill edit 201", "show rightmainpanel splitpanelap1", "op submit");
        assertInOrder(out, "hidden panels {right=true}", "hidden panels {right=true}", "rightmainpanel, visible false",
                "rightmainpanel, visible true", "splitpanelap1, visible true, enabled true, must false, expanded",
                "operation submit succeeded", "operation refresh succeeded");
    }

    @Test
    void aSavedDraftHidesTheSidePanelAndASubmittedBillShowsIt() {
        // The "> show splitcontainerap" anchor makes the hidden-panel line match the reopened
        // bill, not the first open; submitting there sets auditstatus B and shows the panel.
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofbill edit 201", "op save", "close",
                "open hcss_incomeproofbill edit 201", "show splitcontainerap", "op submit", "show auditstatus splitcontainerap");
        assertInOrder(out, "> show splitcontainerap", "hidden panels {right=true}", "operation submit succeeded",
                "auditstatus = B", "hidden panels {right=false}");
    }

    @Test
    void listsShowOwnBillsFreezeColumnsAndRefresh() {
        // User 1's list holds own bills with datasource 1 and a fixed billno column. Each op on
        // the selected row is followed by a refresh, seen in the row's new status: F after
        // abandoned, A after unsubmit. User 2's agent list filters on datasource 2 and the creator
        // and fixes three columns.
        List<String> out = play("apply.json", "user 1", "list hcss_incomeproofbill", "filterf7 printtpl.name",
                "select 201", "op abandoned", "op received", "select 202", "op unsubmit",
                "user 2", "list hcss_agentincomeproofbill");
        assertInOrder(out, "where creator = 1 AND datasource = 1", "columns [billno (fixed), person.name,",
                "picker printtpl.name on print_template where id in [5, 6]",
                "operation abandoned succeeded", "row 201: B1, Ann, E1, Visa, PT5, 0, F", "operation refresh",
                "operation received succeeded", "operation refresh", "operation unsubmit succeeded",
                "row 202: B2, Ann, E1, Visa, PT6, 1, A", "operation refresh",
                "where datasource = 2 AND creator.id = 2", "[billno (fixed), person.name (fixed), person.number (fixed)", "row 204");
    }
}
