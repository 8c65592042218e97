/*
 * Decides when each present may happen and keeps track of how long frames take. Callers mark the
 * start of frame work with frameStarted() and then call beforePresent(), which folds the elapsed
 * time into the generated or real cost average. It also moves a deadline forward by one period per
 * present, optionally waiting for it. isBehind() and isRealFrameDue() compare the current time
 * plus those averages against the deadline or the last real present. All state is static and holds
 * no locks.
 */
package dev.zaldeto.framegen.client;

/**
 * Paces presents, real and generated alike, to a target rate, and keeps running cost averages for
 * both kinds of frame.
 */
public final class FramePacer {
    private static final long SECOND = 1_000_000_000L;

    /** Weight of each new sample in the frame cost averages. */
    private static final double COST_SMOOTHING = 0.1;

    /** Weight of each new sample in the sleep duration statistics. */
    private static final double SLEEP_SMOOTHING = 0.05;

    /** Set by frameStarted() and consumed by the next beforePresent(). */
    private static long frameStart;

    /** The period the deadline was computed for; an unchanged target just moves the deadline forward. */
    private static boolean pacing;
    /**
     * Nanoseconds per present, SECOND / target fps; 60 fps gives 16,666,666 ns.
     */
    private static long period;
    /**
     * Absolute System.nanoTime value at which the next present is due.
     */
    private static long deadline;

    /** When the last real frame was presented. */
    private static long lastRealPresent;

    /** Starting guesses for the cost averages; they adapt from the first frames on. */
    private static double generatedCost = 2.0e6;
    private static double realCost = 16.0e6;

    /** Mean and spread of how long sleep(1) actually takes. */
    private static double sleepMean = 1.5e6;
    private static double sleepDeviation = 5.0e5;

    private FramePacer() {}

    /** Marks where the current frame's work begins. */
    static void frameStarted() {
        frameStart = System.nanoTime();
    }

    /**
     * Whether a generated frame would reach the current deadline too late. Always false while not pacing.
     */
    static boolean isBehind() {
        if (!pacing) {
            return false;
        }
        // With the starting 2 ms guess, a generated frame counts as behind once fewer than 2 ms
        // remain before the deadline.
        return System.nanoTime() + (long) generatedCost >= deadline;
    }

    /**
     * Whether a real frame is due to keep at least minRealFps real frames per second. A value at or
     * below zero disables it.
     */
    static boolean isRealFrameDue(int minRealFps) {
        // lastRealPresent stays 0 until the first real present, so before that no real frame is
        // ever forced.
        if (minRealFps <= 0 || lastRealPresent == 0L) {
            return false;
        }
        long latest = lastRealPresent + SECOND / minRealFps;
        // With minRealFps 20, real presents may be 50 ms apart. With the starting costs of 2 ms +
        // 16 ms, this turns true once 32 ms have passed since the last real one.
        return System.nanoTime() + (long) (generatedCost + realCost) > latest;
    }

    /** Whether presents are currently paced. */
    static boolean isPacing() {
        return pacing;
    }

    /**
     * Charges the frame that just ended to the generated or real cost average, then paces the present.
     * With holdForDeadline an early present waits for its deadline.
     */
    static void beforePresent(int targetFps, boolean holdForDeadline, boolean generated) {
        long now = System.nanoTime();
        // Decided before frameStart is cleared. A present without a preceding frameStarted()
        // counts as neither kind and does not move lastRealPresent.
        boolean real = frameStart != 0L && !generated;

        if (frameStart != 0L) {
            double cost = now - frameStart;
            if (generated) {
                // Exponential moving average that moves a tenth of the way per sample. A 2 ms
                // average followed by a 6 ms frame gives 2.4 ms.
                generatedCost += COST_SMOOTHING * (cost - generatedCost);
            } else {
                realCost += COST_SMOOTHING * (cost - realCost);
            }
            // Cleared so that a second beforePresent without a new frameStarted() charges nothing.
            frameStart = 0L;
        }

        pace(now, targetFps, holdForDeadline);
        if (real) {
            // Taken after pace(), which may have waited, so it records when the present actually
            // went out.
            lastRealPresent = System.nanoTime();
        }
    }

    private static void pace(long now, int targetFps, boolean holdForDeadline) {
        // A target of 0 or less turns pacing off; the next positive target then restarts the
        // schedule from scratch.
        if (targetFps <= 0) {
            pacing = false;
            return;
        }

        long newPeriod = SECOND / targetFps;
        // Starting, or changing the rate, places a fresh deadline one period ahead and does not
        // wait this time.
        if (!pacing || newPeriod != period) {
            pacing = true;
            period = newPeriod;
            deadline = now + period;
            return;
        }

        if (now < deadline) {
            if (holdForDeadline) {
                waitUntil(deadline);
            }
            // Advancing from the old deadline rather than from now keeps a fixed cadence even when
            // presents arrive early.
            deadline += period;
            return;
        }

        // Late: too far behind restarts the cadence from now, otherwise the schedule is kept so the
        // following frames catch up.
        long lateness = now - deadline;
        if (lateness > maxLateness()) {
            deadline = now + period;
        } else {
            deadline += period;
        }
    }

    /**
     * Lateness beyond which the cadence is restarted rather than caught up with.
     */
    private static long maxLateness() {
        // At 60 fps with the 16 ms starting cost this is max(50 ms, 32 ms) = 50 ms.
        return Math.max(3L * period, (long) (2.0 * realCost));
    }

    /**
     * Sleeps in 1 ms steps while the remaining time comfortably exceeds a typical sleep, then spins for
     * the final stretch.
     */
    private static void waitUntil(long deadline) {
        for (;;) {
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0L) {
                return;
            }
            // With the starting statistics, sleeping stops once 1.5 + 2·0.5 = 2.5 ms remain and
            // the rest is spun.
            if (remaining <= sleepMean + 2.0 * sleepDeviation) {
                break;
            }

            long before = System.nanoTime();
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the remaining time is spun instead of slept.
                Thread.currentThread().interrupt();
                break;
            }

            // The difference from the mean; the mean moves 5% towards each measured sleep and the
            // spread tracks the mean absolute difference.
            double overshoot = System.nanoTime() - before - sleepMean;
            sleepMean += SLEEP_SMOOTHING * overshoot;
            sleepDeviation += SLEEP_SMOOTHING * (Math.abs(overshoot) - sleepDeviation);
        }

        while (System.nanoTime() < deadline) {
            Thread.onSpinWait();
        }
    }
}
