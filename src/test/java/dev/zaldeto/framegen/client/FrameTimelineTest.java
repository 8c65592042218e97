/*
 * Checks FrameTimeline, a static window of present intervals. record takes a nanosecond timestamp
 * and a generated flag, index 0 holds the newest interval, percentiles use nearest rank, and the
 * window keeps at most CAPACITY intervals. The state is shared across tests, so each test first
 * calls restart, which relies on a gap of over two seconds emptying the window.
 */
package dev.zaldeto.framegen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FrameTimelineTest {
    /**
     * Nanoseconds per millisecond, the unit the timestamps passed to record use.
     */
    private static final long MS = 1_000_000L;

    /** A pause of over two seconds empties the window and starts from the given time. */
    private static long restart(long time) {
        FrameTimeline.record(time, false);
        FrameTimeline.record(time + 3_000 * MS, false);
        assertEquals(0, FrameTimeline.size());
        return time + 3_000 * MS;
    }

    @Test
    void recordsIntervalsNewestFirstWithTheGeneratedFlag() {
        long t = restart(10_000 * MS);
        // t += both advances t and passes the new time, so these two intervals are 10 ms and then
        // 4 ms.
        FrameTimeline.record(t += 10 * MS, false);
        FrameTimeline.record(t += 4 * MS, true);
        assertEquals(2, FrameTimeline.size());
        assertEquals(4f, FrameTimeline.intervalMillis(0), 1e-3);
        assertTrue(FrameTimeline.isGenerated(0));
        assertEquals(10f, FrameTimeline.intervalMillis(1), 1e-3);
        assertFalse(FrameTimeline.isGenerated(1));
    }

    @Test
    void percentilesAreNearestRankAndTheWindowIsBounded() {
        long t = restart(20_000 * MS);
        // An empty window reports 0 rather than failing.
        assertEquals(0f, FrameTimeline.percentileMillis(0.99));
        // The loop records intervals of 1, 2, ..., 100 ms. At nearest rank, p0.99 is the 99th
        // smallest (99 ms), p0.90 the 90th (90 ms), and p0.0 the smallest (1 ms).
        for (int i = 1; i <= 100; i++) {
            FrameTimeline.record(t += i * MS, false);
        }
        assertEquals(99f, FrameTimeline.percentileMillis(0.99), 1e-3);
        assertEquals(90f, FrameTimeline.percentileMillis(0.90), 1e-3);
        assertEquals(1f, FrameTimeline.percentileMillis(0.0), 1e-3);

        // 300 further 1 ms intervals must push all 100 varied ones out, so the test passes only if
        // CAPACITY is at most 300; after that even the maximum, p1.0, is 1 ms.
        for (int i = 0; i < 300; i++) {
            FrameTimeline.record(t += MS, false);
        }
        assertEquals(FrameTimeline.CAPACITY, FrameTimeline.size());
        assertEquals(1f, FrameTimeline.percentileMillis(1.0), 1e-3, "the long intervals have rolled out");
    }
}
