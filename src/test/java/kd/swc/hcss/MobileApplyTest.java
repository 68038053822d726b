/*
 * Plays scripted sessions against apply.json over the mobile income proof bill list, the mobile
 * bill form and its submit success page, checking the effects each user sees in order. The scripts
 * cover who may open a new bill, how the purpose and the tapped tile set the issue type and its
 * fields, the openflex and closeflex toggle, preview and submit, and how stored bills open by
 * status.
 */
package kd.swc.hcss;

import static host.Scripts.assertInOrder;
import static host.Scripts.play;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mobile list, the mobile bill and its submit success page. */
class MobileApplyTest {

    @Test
    void mobileListShowsOwnBillsOrTheEmptyPanel() {
        List<String> out = play("apply.json", "user 1", "list hcss_incomeproofbill mobile", "show billlistap emptyflex",
                "user 2", "list hcss_incomeproofbill mobile", "show billlistap emptyflex");
        // The list is shown through hsbp_emptymoblist and filtered to the current user as creator
        // with datasource 1; user 1 has bill 201, so the list shows and the empty panel hides,
        // while user 2 has none and gets the reverse.
        assertInOrder(out, "form hcss_incomeproofbill shown as hsbp_emptymoblist",
                "list hsbp_emptymoblist (mobile) where creator = 1 AND datasource = 1", "row 201", "billlistap, visible true",
                "emptyflex, visible false", "where creator = 2 AND datasource = 1", "billlistap, visible false", "emptyflex, visible true");
    }

    @Test
    void newBillOffersTheAllowedTilesAndTappingRunsTheLinkage() {
        List<String> out = play("apply.json", "user 3", "open hcss_incomeproofmob new",
                "user 4", "open hcss_incomeproofmob new", "show person org", "f7 printtpl", "set applyreason 4",
                "show issuetype labelpage labelelec", "click labelpage",
                "user 1", "open hcss_incomeproofmob new", "show isuploadtpl", "set applyreason 3", "set printtpl 5", "f7 receiveway",
                "click labelpage", "show labelpage issuenum", "click labelelec", "show labelpage labelelec issuenum econtpl");
        // User 3's open is cancelled with a message. For user 4 the purpose must come before the
        // print template picker, and purpose 4 shows issue type 1 disabled, hides the paper tile
        // and gives the electronic tile border #276FF5. For user 1, tapping the paper tile gives
        // it that border and shows issuenum 1; tapping the electronic tile moves it there, sets
        // the paper border to #D9D9D9, hides issuenum as 0 and shows econtpl 8 EC8.
        assertInOrder(out, "open hcss_incomeproofmob cancelled: 无可用收入证明方案", "person = 53 Dee", "org = 300",
                "message: 请先选择证明用途。", "picker printtpl cancelled", "issuetype = 1, visible true, enabled false",
                "labelpage, visible false", "labelelec, visible true, enabled true, must false, metadata {style={border=1px solid #276FF5",
                "labelpage is hidden", "isuploadtpl = false, visible true", "picker receiveway on hcss_receiveway where id in [1, 2]",
                "labelpage, visible true, enabled true, must false, metadata {style={border=1px solid #276FF5", "issuenum = 1, visible true",
                "labelpage, visible true, enabled true, must false, metadata {style={border=1px solid #D9D9D9",
                "labelelec, visible true, enabled true, must false, metadata {style={border=1px solid #276FF5",
                "issuenum = 0, visible false", "econtpl = 8 EC8, visible true");
    }

    @Test
    void flexPreviewAndSubmitShowTheSuccessPage() {
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofmob new", "op openflex", "show closeflex flexdesc",
                "op closeflex", "show openflex flexdesc", "op previewprinttpl", "op submit", "set applyreason 4",
                "click labelelec", "op previewprinttpl", "op submit", "close", "show billstatus perchflex contentflex");
        // The first submit lacks purpose, print template and issue type and is cancelled; after
        // purpose 4 and the electronic tile, preview returns PT5.pdf and submit opens the success
        // page in a container, and once that closes the bill reads status B with perchflex shown
        // and contentflex hidden.
        assertInOrder(out, "closeflex, visible true", "flexdesc, visible true", "openflex, visible true", "flexdesc, visible false",
                "message: 打印模板已被删除", "error: Fill in the purpose, the print template, the issue type.", "operation submit cancelled",
                "preview {name=PT5.pdf", "operation submit succeeded",
                "show form hcss_incomeproofsuccess (InContainer) {incomeproofbill=", "form hcss_incomeproofsuccess (mobile) opened",
                "close hcss_incomeproofsuccess", "billstatus = B", "perchflex, visible true", "contentflex, visible false");
    }

    @Test
    void storedBillsOpenEditableOrReadOnly() {
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofmob edit 201", "show modifyflex submit issuenum recipient",
                "open hcss_incomeproofmob edit 202", "show viewflex c b btnflex approvalrecordap attachmentpanelap attachmentpanelhandle",
                "open hcss_incomeproofmob edit 202 businessKey=k", "show approvaltitle",
                "open hcss_incomeproofmob edit 204", "show unsubmit", "op unsubmitmob", "show billstatus modifyflex", "op abandonmob",
                "show billstatus f");
        // Bill 201 opens editable with issuenum required; bill 202 opens read-only with its
        // approval record and both attachment panels, and with businessKey=k approvaltitle reads
        // hidden. Bill 204 is unsubmitted, which refreshes it to status A, then abandoned to
        // status F.
        assertInOrder(out, "modifyflex, visible true", "submit, visible true", "issuenum = 2, visible true, enabled true, must true",
                "recipient = Ann, visible true", "viewflex, visible true", "c, visible true", "b, visible false", "btnflex, visible false",
                "approvalrecordap, visible true, enabled true, must false, metadata {hideChat=true, billId=202}",
                "attachmentpanelap, visible true, enabled true, must false, attachments [{name=up.pdf",
                "attachmentpanelhandle, visible true, enabled true, must false, attachments [{name=signed.pdf",
                "approvaltitle, visible false", "unsubmit, visible true", "operation unsubmitmob succeeded", "operation refresh succeeded",
                "billstatus = A", "modifyflex, visible true", "operation abandonmob succeeded", "operation refresh succeeded",
                "billstatus = F", "f, visible true");
    }

    @Test
    void successPageRefreshesItsOpenerOrOpensTheList() {
        List<String> out = play("apply.json", "user 1", "open hcss_incomeproofmob new", "set applyreason 4", "click labelelec",
                "op submit", "op view", "op tomain");
        // After submit the success page refreshes its opener; view then shows the bill floating,
        // and tomain opens the user's mobile list.
        assertInOrder(out, "form hcss_incomeproofsuccess (mobile) opened", "operation refresh succeeded", "operation view succeeded",
                "show form hcss_incomeproofbill (Floating)", "form hcss_incomeproofbill shown as hsbp_emptymoblist",
                "list hsbp_emptymoblist (mobile) where creator = 1 AND datasource = 1");
    }
}
