package host;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Plays a script through the runner on a data file of the test resources, as the README's start does. */
public final class Scripts {
    private Scripts() {
    }

    public static List<String> play(String dataFile, String... lines) {
        try (Reader data = new InputStreamReader(Scripts.class.getResourceAsStream("/" + dataFile),
                StandardCharsets.UTF_8)) {
            return Runner.play(data, Arrays.asList(lines));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each expected text must stand in a line of the output, in this order. */
    public static void assertInOrder(List<String> out, String... expected) {
        int at = 0;
        for (String text : expected) {
            while (at < out.size() && !out.get(at).contains(text)) {
                at++;
            }
            if (at++ >= out.size()) {
                fail("missing, in order: " + text + "\n" + String.join("\n", out));
            }
        }
    }

    /** No line of the output holds the text. */
    public static void assertAbsent(List<String> out, String text) {
        if (out.stream().anyMatch(line -> line.contains(text))) {
            fail("unexpected: " + text + "\n" + String.join("\n", out));
        }
    }
}
