/*
 * Keeps every FrameGen setting in static fields, reads them once from a properties file in the
 * game's config folder, and writes them back with an explanatory header. The first call to any
 * accessor, setter or reset triggers load(). When the file is absent, load() creates it with the
 * defaults; otherwise it parses each key leniently, keeps the current value for a missing or
 * malformed entry, and clamps numbers into fixed ranges. Setters apply the same ranges but change
 * only memory, so flush() must be called for a change to reach the file. ShaderMode supplies the
 * toggle and label for the shader-pack setting.
 */
package dev.zaldeto.framegen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/**
 * Tunable settings for frame generation, loaded from {@code config/framegen.properties} and
 * editable in the running game.
 */
public final class FrameGenConfig {

    /** Lowest accepted target. */
    public static final int MIN_TARGET_FPS = 30;
    /**
     * Highest accepted target; normaliseTarget clamps any positive request into
     * MIN_TARGET_FPS..MAX_TARGET_FPS, so 1000 becomes 500.
     */
    public static final int MAX_TARGET_FPS = 500;
    /** Target sentinel meaning the monitor's refresh rate. */
    public static final int MATCH_MONITOR = 0;

    /** The smallest floor the user can ask for. */
    public static final int LOWEST_MIN_REAL_FPS = 10;
    /** The largest. */
    public static final int HIGHEST_MIN_REAL_FPS = 120;
    /** The default floor. */
    public static final int DEFAULT_MIN_REAL_FPS = 30;

    /**
     * Saved in the file by constant name and read back case-insensitively by mode().
     */
    public enum ShaderMode {
        DISABLE,
        EXPERIMENTAL;

        /**
         * Flips between the two constants, so calling it twice returns the starting value.
         */
        public ShaderMode next() {
            return this == DISABLE ? EXPERIMENTAL : DISABLE;
        }

        /**
         * Maps each mode to its language key; only DISABLE is tested explicitly, so any other
         * constant gets the experimental key.
         */
        public String translationKey() {
            return this == DISABLE ? "framegen.shaders.disable" : "framegen.shaders.experimental";
        }
    }

    /**
     * Resolved under the game directory's config folder by file().
     */
    private static final String FILE_NAME = "framegen.properties";

    // Written as the file's comment on every save.
    private static final String HEADER = String.join(System.lineSeparator(),
        "FrameGen settings. Everything here is also editable in game: F10, or",
        "Video Settings -> FrameGen...",
        "",
        "targetFps                    frames per second to show. 0 = the monitor's refresh rate, else 30-500.",
        "                             Real frames run as often as this leaves room for; only the frames",
        "                             they cannot deliver in time are generated, and above it the frame",
        "                             rate is capped. Turn VSync off, or the rate stops at the refresh rate.",
        "minRealFps                   the slowest the world may update at, in real frames per second, 10-120.",
        "                             There is no multiplier: as many frames are generated as the target",
        "                             needs while real frames stay at or above this, and past that the",
        "                             target is left unreached. Below it as a base rate, nothing is generated.",
        "shaderMode                   DISABLE or EXPERIMENTAL. What to do while a shader pack is active.",
        "pauseAboveSpeedBlocksPerSecond       stop generating while travelling faster than this. 0 = off.",
        "maxCameraTurnDegrees         fall back to a real frame past this much rotation. 0 = off.",
        "skipWhenCameraStill          render for real when the camera has not moved; such a frame would",
        "                             be a pixel copy, and it freezes time-animated effects for a frame.",
        "lockRiddenEntity             move whatever you are riding with the camera instead of",
        "                             reprojecting it -- stops boats and mounts jittering.",
        "rideLockMarginBlocks         extra radius in blocks around the vehicle's bounding box.",
        "warpGridStepPixels           reprojection grid spacing. Lower = sharper edges, more GPU work.",
        "silhouetteThreshold          how steep a depth jump counts as a silhouette.",
        "screenLockedDistanceBlocks   treat anything closer than this as camera-locked (the held item).",
        "sharpness                    unsharp mask on synthesised frames. 0.3 roughly matches a real frame.",
        "");

    /**
     * Raised as soon as the first load attempt begins and before any I/O, so a read failure leaves
     * the defaults in place and is never retried.
     */
    private static boolean loaded;

    /**
     * These initial values are the defaults and are repeated in resetDefaults(); the two places
     * must be changed together.
     */
    private static boolean enabled = true;
    /** A requested frame rate, 30-500, or {@link #MATCH_MONITOR}. */
    private static int targetFps = MATCH_MONITOR;
    /** The slowest the world may update at. No multiplier is applied on top of it. */
    private static int minRealFps = DEFAULT_MIN_REAL_FPS;
    /**
     * Read from and written to the key disableWhileScreenOpen, not the field's name.
     */
    private static boolean pauseWithScreen = true;
    /**
     * Saved as maxCameraJumpBlocks and clamped to 0.5-64 on load; there is no setter, so only the
     * file or resetDefaults() changes it.
     */
    private static double maxCameraJump = 4.0; // blocks
    private static ShaderMode shaderMode = ShaderMode.EXPERIMENTAL;
    private static double pauseAboveSpeed = 0.0; // blocks per second; 0 disables the limit
    private static double maxCameraTurn = 4.0; // degrees of rotation; 0 disables the limit
    private static boolean skipWhenCameraStill = true;
    private static boolean lockRiddenEntity = true;
    private static double rideLockMargin = 1.5; // blocks around the vehicle's bounding box

    /**
     * Saved as warpGridStepPixels and kept within 1-16 by both load() and setGridStep().
     */
    private static int gridStep = 3;
    /**
     * Saved as silhouetteThreshold and kept within 0.01-1.0.
     */
    private static double edgeThreshold = 0.15;
    /**
     * Saved as screenLockedDistanceBlocks and kept within 0-8 blocks.
     */
    private static double screenLockDistance = 0.8;
    private static double sharpness = 0.3;

    /**
     * These four flags are saved under showOverlay, tintGeneratedFrames, showDepthBuffer and
     * logGlDiagnostics respectively.
     */
    private static boolean showOverlay = true;
    private static boolean debugTint = false;
    private static boolean debugDepth = false;
    private static boolean diagnostics = false;

    private FrameGenConfig() {
    }

    /**
     * Builds <game directory>/config/framegen.properties from the running client instance, so it
     * can only be used once that instance exists.
     */
    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
    }

    /** Reads the file on first use. Missing keys and unparsable values keep their defaults. */
    public static void load() {
        // Every accessor calls load(), so this guard turns every call after the first into a
        // no-op.
        if (loaded) {
            return;
        }
        loaded = true;
        Path path = file();
        // A missing file is created at once from the current default values and the header, giving
        // users something to edit.
        if (!Files.exists(path)) {
            flush();
            return;
        }
        // Properties.load handles comment lines, escapes, and both key=value and key:value syntax.
        Properties p = new Properties();
        try (BufferedReader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (Exception e) {
            // On a read error nothing is assigned and the file is not rewritten, so the unreadable
            // file stays for the user to fix.
            FrameGen.LOGGER.warn("FrameGen: could not read {}, using defaults", path, e);
            return;
        }
        // Each read passes the current default as the fallback, so absent or malformed keys leave
        // it unchanged; the ranges here match the setters below.
        enabled = bool(p, "enabled", enabled);
        // normaliseTarget maps zero or negative values to MATCH_MONITOR, so targetFps=-5 follows
        // the monitor.
        targetFps = normaliseTarget(integer(p, "targetFps", targetFps));
        // For example, minRealFps=5 becomes 10 and minRealFps=200 becomes 120.
        minRealFps = clamp(integer(p, "minRealFps", minRealFps), LOWEST_MIN_REAL_FPS, HIGHEST_MIN_REAL_FPS);
        pauseWithScreen = bool(p, "disableWhileScreenOpen", pauseWithScreen);
        maxCameraJump = clamp(real(p, "maxCameraJumpBlocks", maxCameraJump), 0.5, 64.0);
        shaderMode = mode(p, "shaderMode", shaderMode);
        pauseAboveSpeed = clamp(real(p, "pauseAboveSpeedBlocksPerSecond", pauseAboveSpeed), 0.0, 40.0);
        maxCameraTurn = clamp(real(p, "maxCameraTurnDegrees", maxCameraTurn), 0.0, 45.0);
        skipWhenCameraStill = bool(p, "skipWhenCameraStill", skipWhenCameraStill);
        lockRiddenEntity = bool(p, "lockRiddenEntity", lockRiddenEntity);
        rideLockMargin = clamp(real(p, "rideLockMarginBlocks", rideLockMargin), 0.0, 16.0);
        gridStep = clamp(integer(p, "warpGridStepPixels", gridStep), 1, 16);
        edgeThreshold = clamp(real(p, "silhouetteThreshold", edgeThreshold), 0.01, 1.0);
        screenLockDistance = clamp(real(p, "screenLockedDistanceBlocks", screenLockDistance), 0.0, 8.0);
        sharpness = clamp(real(p, "sharpness", sharpness), 0.0, 1.0);
        showOverlay = bool(p, "showOverlay", showOverlay);
        debugTint = bool(p, "tintGeneratedFrames", debugTint);
        debugDepth = bool(p, "showDepthBuffer", debugDepth);
        diagnostics = bool(p, "logGlDiagnostics", diagnostics);
    }

    /** Writes the current values back, documentation included. */
    public static void flush() {
        // Every setting is written, including unchanged ones, so the file mirrors memory; these
        // key names must match the ones read in load().
        Properties p = new Properties();
        p.setProperty("enabled", Boolean.toString(enabled));
        p.setProperty("targetFps", Integer.toString(targetFps));
        p.setProperty("minRealFps", Integer.toString(minRealFps));
        p.setProperty("disableWhileScreenOpen", Boolean.toString(pauseWithScreen));
        p.setProperty("maxCameraJumpBlocks", Double.toString(maxCameraJump));
        p.setProperty("shaderMode", shaderMode.name());
        p.setProperty("pauseAboveSpeedBlocksPerSecond", Double.toString(pauseAboveSpeed));
        p.setProperty("maxCameraTurnDegrees", Double.toString(maxCameraTurn));
        p.setProperty("skipWhenCameraStill", Boolean.toString(skipWhenCameraStill));
        p.setProperty("lockRiddenEntity", Boolean.toString(lockRiddenEntity));
        p.setProperty("rideLockMarginBlocks", Double.toString(rideLockMargin));
        p.setProperty("warpGridStepPixels", Integer.toString(gridStep));
        p.setProperty("silhouetteThreshold", Double.toString(edgeThreshold));
        p.setProperty("screenLockedDistanceBlocks", Double.toString(screenLockDistance));
        p.setProperty("sharpness", Double.toString(sharpness));
        p.setProperty("showOverlay", Boolean.toString(showOverlay));
        p.setProperty("tintGeneratedFrames", Boolean.toString(debugTint));
        p.setProperty("showDepthBuffer", Boolean.toString(debugDepth));
        p.setProperty("logGlDiagnostics", Boolean.toString(diagnostics));

        Path path = file();
        try {
            // Creates the config folder if it does not exist yet; opening the writer would fail
            // without it.
            Files.createDirectories(path.getParent());
            try (BufferedWriter out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // Properties.store writes each HEADER line as a '#' comment above the key=value
                // pairs, in an order Properties chooses rather than the order set above.
                p.store(out, HEADER);
            }
        } catch (Exception e) {
            // A failed write is only logged, and the values in memory stay as they were set.
            FrameGen.LOGGER.warn("FrameGen: could not write {}", path, e);
        }
    }

    /**
     * Accepts only "true" or "false", ignoring case and surrounding spaces; "yes" or "1" keep the
     * fallback.
     */
    private static boolean bool(Properties p, String key, boolean fallback) {
        String raw = p.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        raw = raw.trim();
        if (raw.equalsIgnoreCase("true")) {
            return true;
        }
        if (raw.equalsIgnoreCase("false")) {
            return false;
        }
        return fallback; // anything else is a typo, not an instruction to change the setting
    }

    /**
     * Trims before parsing; a non-number, or a value past int range such as 3000000000, throws
     * NumberFormatException and yields the fallback.
     */
    private static int integer(Properties p, String key, int fallback) {
        try {
            String raw = p.getProperty(key);
            return raw == null ? fallback : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Works like integer() for decimals; Double.parseDouble also accepts forms such as 1e1.
     */
    private static double real(Properties p, String key, double fallback) {
        try {
            String raw = p.getProperty(key);
            return raw == null ? fallback : Double.parseDouble(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Upper-cases with Locale.ROOT, so "experimental" matches EXPERIMENTAL whatever the system
     * locale; unknown names keep the fallback.
     */
    private static ShaderMode mode(Properties p, String key, ShaderMode fallback) {
        String raw = p.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        try {
            return ShaderMode.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * min(max, value) caps the top and max(min, ...) lifts the bottom; for example, value 0 with
     * range 1-16 gives 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The same clamp for doubles; for example, 50.0 with range 0-40 gives 40.0.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Restores every setting to its default without writing the file. */
    public static void resetDefaults() {
        // Loading first matters: without it, a later first load() would overwrite these reset
        // values with the file's values.
        load();
        enabled = true;
        targetFps = MATCH_MONITOR;
        minRealFps = DEFAULT_MIN_REAL_FPS;
        pauseWithScreen = true;
        maxCameraJump = 4.0;
        shaderMode = ShaderMode.EXPERIMENTAL;
        pauseAboveSpeed = 0.0;
        maxCameraTurn = 4.0;
        skipWhenCameraStill = true;
        lockRiddenEntity = true;
        rideLockMargin = 1.5;
        gridStep = 3;
        edgeThreshold = 0.15;
        screenLockDistance = 0.8;
        sharpness = 0.3;
        showOverlay = true;
        debugTint = false;
        debugDepth = false;
        diagnostics = false;
    }

    // The accessors load first, so the file is read before any value is used.
    public static boolean enabled() {
        load();
        return enabled;
    }

    public static void setEnabled(boolean value) {
        load();
        enabled = value;
    }

    /** Requested rate, or {@link #MATCH_MONITOR}. Always within range when non-zero. */
    public static int targetFps() {
        load();
        return targetFps;
    }

    /** Stores a request, clamping it into range. Pass {@link #MATCH_MONITOR} to follow the display. */
    public static void setTargetFps(int value) {
        load();
        targetFps = normaliseTarget(value);
    }

    /**
     * The slowest the world may update at, in real frames per second, already clamped into range.
     */
    public static int minRealFps() {
        load();
        return minRealFps;
    }

    /**
     * Zero or negative means follow the monitor, and positives are clamped, so 20 becomes 30, 144
     * stays 144 and 600 becomes 500.
     */
    private static int normaliseTarget(int value) {
        return value <= 0 ? MATCH_MONITOR : Math.max(MIN_TARGET_FPS, Math.min(MAX_TARGET_FPS, value));
    }

    public static boolean pauseWithScreen() {
        load();
        return pauseWithScreen;
    }

    public static double maxCameraJump() {
        load();
        return maxCameraJump;
    }

    public static ShaderMode shaderMode() {
        load();
        return shaderMode;
    }

    /**
     * Stored as given; like every setter, it leaves writing the file to flush().
     */
    public static void setShaderMode(ShaderMode value) {
        load();
        shaderMode = value;
    }

    public static double pauseAboveSpeed() {
        load();
        return pauseAboveSpeed;
    }

    /**
     * Kept within 0-40 blocks per second, the same range load() applies.
     */
    public static void setPauseAboveSpeed(double value) {
        load();
        pauseAboveSpeed = clamp(value, 0.0, 40.0);
    }

    public static double maxCameraTurn() {
        load();
        return maxCameraTurn;
    }

    /**
     * Kept within 0-45 degrees, as in load().
     */
    public static void setMaxCameraTurn(double value) {
        load();
        maxCameraTurn = clamp(value, 0.0, 45.0);
    }

    /**
     * There are no setters for this or the two ride-lock values, so only the file or
     * resetDefaults() changes them.
     */
    public static boolean skipWhenCameraStill() {
        load();
        return skipWhenCameraStill;
    }

    public static boolean lockRiddenEntity() {
        load();
        return lockRiddenEntity;
    }

    public static double rideLockMargin() {
        load();
        return rideLockMargin;
    }

    public static int gridStep() {
        load();
        return gridStep;
    }

    /**
     * Kept within 1-16 pixels, as in load().
     */
    public static void setGridStep(int value) {
        load();
        gridStep = clamp(value, 1, 16);
    }

    public static double edgeThreshold() {
        load();
        return edgeThreshold;
    }

    /**
     * Kept within 0.01-1.0, as in load().
     */
    public static void setEdgeThreshold(double value) {
        load();
        edgeThreshold = clamp(value, 0.01, 1.0);
    }

    public static double screenLockDistance() {
        load();
        return screenLockDistance;
    }

    /**
     * Kept within 0-8 blocks, as in load().
     */
    public static void setScreenLockDistance(double value) {
        load();
        screenLockDistance = clamp(value, 0.0, 8.0);
    }

    public static double sharpness() {
        load();
        return sharpness;
    }

    /**
     * Kept within 0-1, as in load().
     */
    public static void setSharpness(double value) {
        load();
        sharpness = clamp(value, 0.0, 1.0);
    }

    public static boolean debugDepth() {
        load();
        return debugDepth;
    }

    /**
     * The boolean setters store the value unchanged, since any boolean is valid.
     */
    public static void setDebugDepth(boolean value) {
        load();
        debugDepth = value;
    }

    public static boolean showOverlay() {
        load();
        return showOverlay;
    }

    public static void setShowOverlay(boolean value) {
        load();
        showOverlay = value;
    }

    public static boolean debugTint() {
        load();
        return debugTint;
    }

    public static void setDebugTint(boolean value) {
        load();
        debugTint = value;
    }

    public static boolean diagnostics() {
        load();
        return diagnostics;
    }

    public static void setDiagnostics(boolean value) {
        load();
        diagnostics = value;
    }
}
