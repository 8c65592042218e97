/*
 * Checks the static pacing state in FramePacer. A target rate of 0 turns pacing off, and a
 * positive rate sets a deadline one frame interval away (50 gives 1000 / 50 = 20 ms) that an early
 * present waits out only when holding is true. isRealFrameDue compares the time since frameStarted
 * with the interval of the minimum real rate it is given. Both tests share that state, so each
 * begins by setting the pacer up itself.
 */
package dev.zaldeto.framegen.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FramePacerTest {

    @Test
    void pacesToTheTargetAndHoldsEarlyPresents() throws InterruptedException {
        // A rate of 0 turns pacing off, which also leaves the pacer in a known state whatever ran
        // before.
        FramePacer.beforePresent(0, true, false);
        assertFalse(FramePacer.isPacing());
        assertFalse(FramePacer.isBehind(), "never behind while not pacing");

        FramePacer.beforePresent(50, true, false);
        assertTrue(FramePacer.isPacing());
        assertFalse(FramePacer.isBehind(), "a fresh 20 ms deadline is not near");
        Thread.sleep(19);
        // The test expects isBehind to turn true once the 19 ms sleep leaves less than one
        // generated frame's cost before the 20 ms deadline.
        assertTrue(FramePacer.isBehind(), "within the generated-frame cost of the deadline");

        // This call sets a fresh 20 ms deadline, so the next present arrives almost at once. The
        // 15 ms bound rather than 20 leaves room for timer slack.
        FramePacer.beforePresent(50, true, false);
        long start = System.nanoTime();
        FramePacer.beforePresent(50, true, false);
        assertTrue(System.nanoTime() - start >= 15_000_000L, "an early present waits for its deadline");
        start = System.nanoTime();
        // With holding false, the same early present returns at once; 10 ms only bounds scheduling
        // noise.
        FramePacer.beforePresent(50, false, false);
        assertTrue(System.nanoTime() - start < 10_000_000L, "without holding it goes at once");

        FramePacer.beforePresent(0, true, false);
        assertFalse(FramePacer.isPacing());
    }

    @Test
    void realFrameFallsDueByTheMinimumRealRate() {
        assertFalse(FramePacer.isRealFrameDue(0));
        FramePacer.frameStarted();
        FramePacer.beforePresent(0, true, false);
        // A rate of 10 allows 1000 / 10 = 100 ms since frameStarted, and 1000 allows 1 ms, which
        // the call in between already exceeds.
        assertFalse(FramePacer.isRealFrameDue(10), "100 ms allowed, far more than the frame costs");
        assertTrue(FramePacer.isRealFrameDue(1000), "1 ms allowed, less than the frame costs");
    }
}
