/*
 * Plays scripted sessions against config.json over the revenue field form, its value expression
 * dialog and its list, checking the effects users see in order. The scripts trace how value
 * source, area type and country show, hide and clear their dependent fields, how the standard item
 * picker narrows, how the dialog builds, checks and returns an expression, and how stored, copied
 * and permission-checked records behave.
 */
package kd.swc.hcss;

import static host.Scripts.assertAbsent;
import static host.Scripts.assertInOrder;
import static host.Scripts.play;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Revenue fields (RevenueFieldPlugin, ValueExpPlugin, RevenueFieldList). */
class RevenueFieldTest {
    private static final String DATA = "config.json";

    @Test
    void newFieldFollowsValueSourceAndAreaType() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield new", "set createorg 100",
                "show standarditem valueexpshow", "set standarditem 50",
                "set valuesource 2", "answer no", "show valuesource standarditem",
                "set valuesource 2", "answer yes", "show standarditem valueexpshow exratedate",
                "set valuesource 1", "answer yes", "set standarditem 50", "set areatype 2", "show standarditem country",
                "set country 30", "set standarditem 51", "set country 31", "show standarditem",
                "set areatype 1", "show country");
        // Switching value source to 2 asks first: no keeps 1 and item 50, yes clears and hides
        // standarditem and makes valueexpshow and exratedate required. Back on source 1, area type
        // 2 clears the item and requires country, changing country from 30 to 31 clears item 51,
        // and area type 1 hides country again.
        assertInOrder(out, "standarditem = -, visible true, enabled true, must true",
                "valueexpshow = -, visible false, enabled true, must false",
                "confirm [valuesource] (YesNo)", "valuesource = 1,", "standarditem = 50 Base pay, visible true",
                "confirm [valuesource]", "standarditem = -, visible false, enabled true, must false",
                "valueexpshow = -, visible true, enabled true, must true", "exratedate = 0, visible true, enabled true, must true",
                "> set areatype 2", "standarditem = -,", "country = -, visible true, enabled true, must true",
                "> set country 31", "standarditem = -,", "country = -, visible false, enabled true, must false");
    }

    @Test
    void standardItemPickerFollowsOrgAreaTypeAndCountry() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield new", "set createorg 100", "set areatype 2",
                "f7 standarditem", "set country 30", "f7 standarditem");
        // Under area type 2 with no country the picker gives a tip and cancels; the absent names
        // are items the country 30 picker must leave out.
        assertInOrder(out, "tip: Select the country or region first.", "picker standarditem cancelled",
                "picker standarditem on hsbs_standarditem", "50 Base pay", "51 CN bonus");
        assertAbsent(out, "JP bonus");
        assertAbsent(out, "Tax");
        assertAbsent(out, "Branch pay");
    }

    @Test
    void expressionDialogBuildsTheExpression() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield new", "set createorg 100",
                "set valuesource 2", "answer yes", "set areatype 2", "set country 30", "click valueexpshow",
                "show treeviewap", "click btnleft", "node 60", "click btnadd", "node 61", "click btnright", "click btnmul",
                "op save", "show valueexp",
                "set valueexp ([Base]+[Bonus])*2", "op save", "show valueexpshow valueexp");
        // The buttons build ([Base]+[Bonus])*, which save rejects for not ending on a value; the
        // typed expression is accepted, the dialog returns and closes, and the parent keeps names
        // in valueexpshow but ids in valueexp, [Base] as [60] and [Bonus] as [61].
        assertInOrder(out, "form hcss_valueexpconfirm (dynamic) opened", "nodes [60 Base, 61 Bonus, 65 Legacy]",
                "[Error: The expression must end with a value.]", "valueexp = ([Base]+[Bonus])*,",
                "return to parent", "close hcss_valueexpconfirm",
                "valueexpshow = ([Base]+[Bonus])*2,", "valueexp = ([60]+[61])*2,");
    }

    @Test
    void expressionErrorsAreListedAndTheDialogStaysOpen() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield edit 64", "click valueexpshow",
                "show treeviewap valueexp", "set valueexp [Old]+[Bonus]", "op save",
                "set valueexp \"(2+[Base]]) x\"", "op save", "set valueexp *[]", "op save", "show valueexp",
                "close", "answer yes", "show valueexpshow");
        // Every error of one save is listed and the dialog stays open. Positions count from 1: in
        // (2+[Base]]) x the second ] is character 10 and x is 13, and in *[] the empty brackets
        // start at 2. Closing with edits asks closeBack, and yes leaves the parent's expression
        // unchanged.
        assertInOrder(out, "nodes [60 Base, 65 Legacy]", "valueexp = ([Base]+[Old])*2,",
                "[Error: The field [Old] does not exist or cannot be used here., Error: The field [Bonus] does not",
                "Unexpected character \"]\" at position 10., Error: Unexpected character \"x\" at position 13.]",
                "The brackets at position 2 hold no field name., Error: \"*\" must follow a value.", "valueexp = *[],",
                "confirm [closeBack] (YesNo)", "close hcss_valueexpconfirm", "valueexpshow = ([Base]+[Old])*2,");
        assertAbsent(out, "return to parent");
    }

    @Test
    void fieldsOfOneNameKeepTheirIdsWhenAnExpressionIsEditedAgain() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield edit 68", "click valueexpshow",
                "show treeviewap", "set valueexp \"[Gross (RF66)]*12-[Gross (RF67)]/4+1\"", "op save");
        // Two fields named Gross show as Gross (RF66) and Gross (RF67), so re-editing maps each
        // back to its own id, giving [66]*12-[67]/4+1.
        assertInOrder(out, "valueexpshow=[Gross (RF66)]*12-[Gross (RF67)]/4,", "nodes [63 Branch base, 66 Gross (RF66), "
                + "67 Gross (RF67)]", "return to parent {isOk=true, valueexpshow=[Gross (RF66)]*12-[Gross (RF67)]/4+1, "
                + "valueexp=[66]*12-[67]/4+1}");
    }

    @Test
    void closingAnUnchangedDialogAsksNothing() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield edit 64", "click valueexpshow", "close");
        assertInOrder(out, "> close", "close hcss_valueexpconfirm");
        assertAbsent(out, "confirm [closeBack]");
    }

    @Test
    void storedAndCopiedFields() {
        List<String> out = play(DATA, "user 1", "open hcss_revenuefield edit 64", "show valueexpshow",
                "open hcss_revenuefield copy 64 iscopy=true", "show id valueexpshow valueexp",
                "open hcss_revenuefield copy 65 iscopy=true", "show standarditem",
                "open hcss_revenuefield edit 65", "show valuesource standarditem");
        // A copy opened with iscopy=true gets id 0 and no expression, and copying 65 drops its
        // standard item; opened for edit, 65 keeps item 55 Gone with valuesource disabled.
        assertInOrder(out, "valueexpshow = ([Base]+[Old])*2,", "id = 0,", "valueexpshow = ,", "valueexp = ,",
                "standarditem = -,", "valuesource = 1, visible true, enabled false", "standarditem = 55 Gone");
    }

    @Test
    void saveNeedsADataRightOnTheOrg() {
        List<String> out = play(DATA, "user 2", "open hcss_revenuefield new", "set name Pay", "set createorg 100",
                "set standarditem 50", "op save", "set createorg 101", "set standarditem 54", "op save");
        assertInOrder(out, "error: You have no data permission on organisation 100.", "operation save cancelled",
                "operation save succeeded");
    }

    @Test
    void listFreezesTheCreateOrgColumn() {
        // Rows begin at field 60, and the createorg name is the one frozen column.
        assertInOrder(play(DATA, "user 1", "list hcss_revenuefield"),
                "columns [number, name, createorg.name (fixed), valuesource, status, enable]", "row 60:");
    }
}
