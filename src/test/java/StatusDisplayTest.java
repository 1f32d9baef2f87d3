/*
 * Unit tests of how ModuleDetails rounds progress down to a threshold and how ConsoleOutput
 * formats elapsed time.
 */
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StatusDisplayTest {

    private final ModuleDetails module = new ModuleDetails("dir", "app", "module", "module.txt", 1);

    @Test
    void progressRoundsDownToItsThreshold() {
        // 0 leaves the module at its starting threshold, so the changed flag stays false.
        module.setProgressThresholdByInteger(0);
        assertFalse(module.isProgressThresholdChanged());
        module.setProgressThresholdByInteger(60);
        assertEquals(ProgressThreshold.FIFTY, module.getProgressThreshold());
        assertTrue(module.isProgressThresholdChanged());
        module.setProgressThresholdByInteger(100);
        assertEquals(ProgressThreshold.ONE_HUNDRED, module.getProgressThreshold());
        module.setProgressThresholdChanged(false);
        // 150 clamps to ONE_HUNDRED; the flag was just cleared and the threshold does not move, so
        // the flag stays false.
        module.setProgressThresholdByInteger(150);
        assertEquals(ProgressThreshold.ONE_HUNDRED, module.getProgressThreshold());
        assertFalse(module.isProgressThresholdChanged());
    }

    @Test
    void computeDiffShowsHoursMinutesSeconds() {
        ConsoleOutput output = new ConsoleOutput(List.of(module), "");
        // 3_723_000 ms is 3723 s, which is 1 h 2 min 3 s.
        assertEquals("01:02:03", output.computeDiff(new Date(0), new Date(3_723_000)));
        // 25 hours shows as 01:00:00, so the hours field wraps at 24.
        assertEquals("01:00:00", output.computeDiff(new Date(0), new Date(25 * 3_600_000L)));
    }
}
