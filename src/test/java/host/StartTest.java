/*
 * Runs whole scripts through the runner and checks their output in order. One test plays the
 * example script and data from the stubs/example folder through apply, save and submit. The other
 * plays a script with bad lines and expects each to be reported while later lines still run.
 */
package host;

import static host.Scripts.assertInOrder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theExampleAppliesSavesAndSubmits() throws IOException {
        List<String> out;
        // Both paths are relative, so this test reads from the working directory, not from the
        // test resources, and only finds its files when run from the project root.
        try (Reader data = Files.newBufferedReader(Path.of("stubs/example/data.json"), StandardCharsets.UTF_8)) {
            out = Runner.play(data, Files.readAllLines(Path.of("stubs/example/apply.txt")));
        }
        assertInOrder(out, "form hcss_incomeproofbill (bill) opened", "person = 50 Ann Lee",
                "error: Fill in the purpose", "picker applyreason", "3 Visa application", "printtpl = -, visible true",
                "issuetype = -, visible true", "receiveway = -, visible true, enabled true, must true",
                "operation save succeeded", "billstatus = A", "operation submit succeeded", "billstatus = B",
                "row 101: INCOMEPROOFBILL-000001");
    }

    @Test
    void aLineThatCannotRunSaysSoAndTheRunGoesOn() {
        List<String> out = Scripts.play("apply.json", "user 1", "open nosuchform new", "open hcss_incomeproofbill new",
                "set nosuchfield 1", "show nosuchfield", "frobnicate", "show name");
        assertInOrder(out, "! line 2: unknown form nosuchform", "form hcss_incomeproofbill (bill) opened",
                "! line 4: hcss_incomeproofbill has no field nosuchfield", "! line 5:", "! line 6: unknown verb",
                "name = ");
    }
}
