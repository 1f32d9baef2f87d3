/*
 * Checks that the Failures singleton stores the failures added under one key as a list in call
 * order, and that extra info on a failures object keeps one value per name.
 */
package org.lorlerix.utils.failures;

import org.junit.jupiter.api.Test;
import org.lorlerix.utils.engineStats.FailType;
import org.lorlerix.utils.engineStats.failures;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FailuresTest {

    @Test
    void failuresAreGroupedPerKeyInOrder() {
        // The lowercase failures class from engineStats takes a number, a message and a FailType.
        failures timeout = new failures(2, "timed out", FailType.TimeoutFail);
        timeout.addExtraInfo("cmd", "npm ls");
        timeout.addExtraInfo("cmd", "npm install");
        // Failures is a process-wide singleton, so the key carries the test's name to avoid mixing
        // with entries from other tests.
        Failures.getInstance().addFailure("failuresTest-npm", new CommandFail("npm ls", 1));
        Failures.getInstance().addFailure("failuresTest-npm", timeout);
        Failures.getInstance().addFailure("failuresTest-npm", new CommandFail("npm ls", 1));

        // Duplicates are kept, in insertion order, and the two CommandFail objects built
        // separately compare equal by value.
        assertEquals(List.of(new CommandFail("npm ls", 1), timeout, new CommandFail("npm ls", 1)),
                Failures.getInstance().getFailures().get("failuresTest-npm"));
        assertEquals(Map.of("cmd", "npm install"), timeout.getExtraInfo());
    }
}
