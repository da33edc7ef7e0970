/*
 * Checks that isIxrevex answers false in this environment, and only after at least 1.4 seconds of
 * real time.
 */
package Sample.Flash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IxrevexTest {

    @Test
    public void theBoxCheckRefusesAfterThreeTries() {
        long start = System.nanoTime();
        assertFalse(new Ixrevex().isIxrevex());
        assertTrue(System.nanoTime() - start >= 1_400_000_000L);
    }
}
