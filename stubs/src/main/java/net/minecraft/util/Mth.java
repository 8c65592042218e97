/*
 * Stand-in for Minecraft's maths helpers (the game cannot be had here).
 */
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** Folds an angle in degrees into -180 (exclusive) .. 180 (inclusive). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0f;
        if (wrapped >= 180.0f) {
            wrapped -= 360.0f;
        }
        if (wrapped < -180.0f) {
            wrapped += 360.0f;
        }
        return wrapped;
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
