/*
 * Checks the agent bill, on which a user applies for another employee. The form opens with the
 * person's fields hidden until an employee is chosen, and its pickers leave out the applicant.
 * Choosing, switching or clearing the employee refills or empties the bill. Submit stores the bill
 * with datasource 2.
 */
package kd.swc.hcss;

import static host.Scripts.assertInOrder;
import static host.Scripts.play;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** HR applies for an employee on hcss_agentincomeproofbill. */
class AgentApplyTest {

    @Test
    void opensWithoutTemplateLookup() {
        // User 5's own bill is cancelled for lacking a template in ApplyTest, yet this form still
        // opens, and printtpl is visible and required from the start.
        List<String> out = play("apply.json", "user 5", "open hcss_agentincomeproofbill new",
                "show personflex incomeinfo issuetype receiveway isuploadtpl org printtpl");
        assertInOrder(out, "form hcss_agentincomeproofbill (bill) opened", "personflex, visible false", "incomeinfo, visible false",
                "issuetype = -, visible false", "receiveway = -, visible false", "isuploadtpl = false, visible false",
                "org = -", "printtpl = -, visible true, enabled true, must true");
    }

    @Test
    void pickersLeaveOutTheApplicantAndWaitForAnEmployee() {
        // The employee picker's filter "id != 61" leaves out the applicant's own employee; the
        // applyreason picker only gives a tip and is cancelled while no employee is chosen.
        List<String> out = play("apply.json", "user 2", "open hcss_agentincomeproofbill new", "f7 employee", "f7 applyreason");
        assertInOrder(out, "picker employee on hr_employee where id != 61", "tip: 请先选择代申请员工。", "picker applyreason cancelled");
    }

    @Test
    void choosingAnEmployeeFillsTheBillOrEmptiesItAgain() {
        // Employee 62 has no usable template, so the choice is refused and employee stays empty.
        // 60 fills name, org 100 and incometpl 20. Switching to 64 refreshes the bill and clears
        // applyreason. "-" empties the name and hides personflex again.
        List<String> out = play("apply.json", "user 2", "open hcss_agentincomeproofbill new",
                "set employee 62", "show employee", "set employee 60", "show personflex name org incometpl",
                "set applyreason 3", "set employee 64", "show name applyreason", "set employee -", "show name personflex");
        assertInOrder(out, "error: 选择员工无可用收入证明方案", "employee = -", "personflex, visible true", "name = Ann", "org = 100",
                "incometpl = 20", "set employee 64", "operation refresh succeeded", "name = Eve", "applyreason = -",
                "set employee -", "operation refresh succeeded", "name = -", "personflex, visible false");
    }

    @Test
    void theBillWorksAsTheEmployeesOwnAndIsStoredAsAgents() {
        // The printtpl picker is cancelled because no reason is set yet. The first submit lacks
        // receiveway and fails; after receiveway 1 the second passes.
        List<String> out = play("apply.json", "user 2", "open hcss_agentincomeproofbill new", "set employee 64",
                "f7 printtpl", "set applyreason 3", "set printtpl 6", "set issuetype 0", "show issuenum receiveway",
                "op submit", "set receiveway 1", "op submit", "show datasource billstatus");
        assertInOrder(out, "picker printtpl cancelled", "issuenum = 1, visible true", "receiveway = -, visible true, enabled true, must true",
                "error: Fill in the receive way.", "operation submit succeeded", "datasource = 2", "billstatus = B");
        // Only one "Fill in" error is expected, because reason, template and issue type were all
        // set before the first submit, leaving only the receive way missing.
        assertEquals(1, out.stream().filter(line -> line.startsWith("error: Fill in")).count());
    }
}
