/*
 * Keeps up to the last 256 present-to-present intervals, in milliseconds, in two parallel arrays
 * indexed by a wrapping newest slot. record() is fed one timestamp per present. Readers address
 * entries by age, 0 being the newest, and percentileMillis() copies the live window into a reused
 * scratch array to sort it.
 */
package dev.zaldeto.framegen.client;

import java.util.Arrays;

/**
 * A ring buffer of the intervals between presents, with generated frames flagged.
 */
public final class FrameTimeline {
    public static final int CAPACITY = 256;

    /** An interval longer than this counts as a break and clears the history. */
    private static final long BREAK_NANOS = 2_000_000_000L;

    private static final float[] intervals = new float[CAPACITY];
    private static final boolean[] generated = new boolean[CAPACITY];

    /** Reused so percentileMillis() does not allocate. */
    private static final float[] scratch = new float[CAPACITY];
    /**
     * Starts at -1 so the first recorded interval lands in slot 0.
     */
    private static int newest = -1;
    private static int size;
    private static long lastPresent;

    private FrameTimeline() {}

    /**
     * Records the interval since the previous present.
     */
    static void record(long presentNanos, boolean wasGenerated) {
        long previous = lastPresent;
        lastPresent = presentNanos;
        // The very first present only sets the reference time.
        if (previous == 0L) {
            return;
        }
        long interval = presentNanos - previous;
        if (interval > BREAK_NANOS) {
            // After a gap of more than two seconds, size drops to 0 while newest keeps its slot,
            // so readers see an empty window until new intervals arrive.
            size = 0;
            return;
        }
        newest = (newest + 1) % CAPACITY;
        intervals[newest] = interval / 1_000_000f;
        generated[newest] = wasGenerated;
        // Once full, size stays at 256 and each new write overwrites the oldest interval.
        if (size < CAPACITY) {
            size++;
        }
    }

    public static int size() {
        return size;
    }

    /** Age 0 is the newest interval. */
    public static float intervalMillis(int age) {
        return intervals[Math.floorMod(newest - age, CAPACITY)];
    }

    public static boolean isGenerated(int age) {
        return generated[Math.floorMod(newest - age, CAPACITY)];
    }

    /** Nearest-rank percentile over the recorded window (0 before anything was recorded); fraction 0.99 is the p99. */
    public static float percentileMillis(double fraction) {
        if (size == 0) {
            return 0f;
        }

        for (int age = 0; age < size; age++) {
            scratch[age] = intervalMillis(age);
        }
        Arrays.sort(scratch, 0, size);

        // Nearest rank: with 100 samples, 0.99 gives ceil(99) − 1 = 98, the 99th smallest. The
        // clamp maps fraction 0 to the smallest and anything above 1 to the largest.
        int index = (int) Math.ceil(fraction * size) - 1;
        return scratch[Math.max(0, Math.min(size - 1, index))];
    }
}
