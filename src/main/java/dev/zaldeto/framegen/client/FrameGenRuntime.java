/*
 * Decides, frame by frame, whether the client shows a real frame or a warped copy of the last real
 * one, and keeps the state both paths share. tryGenerateFrame runs first. It refuses when history
 * is missing or stale, the world's buffers changed, the pacer is not behind, a real frame is due,
 * or the camera jumped, moved too fast or turned too much; otherwise FrameGenRenderer warps the
 * captured image into the current view. On real frames, captureFrame refreshes that history. For
 * every frame, beforePresent derives the pacing target and records the frame. A once-a-second
 * window turns frame and decline counts into the rates and shortfall reason the overlay reads.
 */
package dev.zaldeto.framegen.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.zaldeto.framegen.FrameGenConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ChunkLoadingRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Glue between Minecraft's render pipeline and {@link FrameGenRenderer}: it feeds the renderer every frame
 * and holds the last real frame's camera state so a later frame can be warped from it.
 *
 * <p>Each frame:
 * <ol>
 *   <li>{@link #tryGenerateFrame} decides whether to warp the captured frame into the current view
 *       instead of rendering a real one.</li>
 *   <li>{@link #captureFrame} copies a real frame's colour buffer and remembers its camera state.</li>
 *   <li>{@link #beforePresent} sets the pacing target and records the frame in {@link FrameTimeline}.</li>
 * </ol>
 */
public final class FrameGenRuntime {

    /** The GPU resources that capture and warp frames. */
    private static final FrameGenRenderer RENDERER = new FrameGenRenderer();

    /** The longest run of synthesised frames allowed before a real render is forced. */
    private static final int MAX_GENERATED_IN_A_ROW = 15;

    // ---- History of the previous captured (real) frame --------------------------------------

    private static final Matrix4f prevViewProjection = new Matrix4f();
    /**
     * prev* hold the captured frame's view-projection and its inverse. The scratch matrices are
     * reused for the current frame, so no matrix is allocated per frame.
     */
    private static final Matrix4f prevInvViewProjection = new Matrix4f();
    private static final Matrix4f scratchViewProjection = new Matrix4f();
    private static final Matrix4f scratchInvViewProjection = new Matrix4f();
    /** Scratch arrays for {@link #sameTransform}. */
    private static final float[] matrixA = new float[16];
    private static final float[] matrixB = new float[16];
    /**
     * Set true only by captureFrame. Cleared by invalidate, shutdown, disabling, shader
     * suppression, a failed capture, a level or resolution change, and a large camera jump.
     */
    private static boolean historyValid = false;

    /**
     * Whether the frame currently being drawn was produced by {@link #tryGenerateFrame}.
     * Reset at the start of every {@link #tryGenerateFrame} call and set after a successful generation.
     */
    private static boolean currentFrameGenerated = false;

    /** How many frames in a row have been synthesised since the last real render. */
    private static int consecutiveGenerated = 0;

    /** Camera position at the previous capture. */
    private static double prevCamX;
    private static double prevCamY;
    private static double prevCamZ;
    /** {@link System#nanoTime} of the previous capture, for the pause-above-speed check. */
    private static long prevCaptureNanos;
    /** The previous frame's near and far clip planes. */
    private static float prevNear;
    private static float prevFar;
    /** Whether the previous frame's depth used the zero-to-one clip range. */
    private static boolean prevZeroToOne;
    /** Previous frame's camera orientation, in degrees. */
    private static float prevYaw;
    private static float prevPitch;
    /** The ridden entity's volume at the previous capture: centre relative to the camera, and radius. */
    private static float prevRideX;
    private static float prevRideY;
    private static float prevRideZ;
    private static float prevRideRadius;
    /** The level the history belongs to; history across a level swap would be garbage. */
    private static Object historyLevel;

    // ---- Diagnostics -------------------------------------------------------------------------

    private static long statWindowStart;
    /**
     * Counters for the current one-second window. tickStats copies them into realFps and
     * generatedFps, so the HUD shows the last completed window.
     */
    private static int realFramesInWindow;
    private static int generatedFramesInWindow;
    private static int realFps;
    private static int generatedFps;

    /** Frames declined in the current stat window, by reason. */
    private static int stillInWindow;
    private static int outOfReachInWindow;
    private static int turningInWindow;

    /** Why {@link #realFps} plus {@link #generatedFps} may be short of the target, as last measured. */
    private static Shortfall shortfall = Shortfall.NONE;

    /**
     * Set on every tryGenerateFrame call and cleared in beforePresent. A frame presented without a
     * tryGenerateFrame call is therefore not counted as synthesised, even if currentFrameGenerated
     * is still true from an earlier frame.
     */
    private static boolean worldDrawnThisFrame;

    /**
     * The dominant reason the shown rate falls short of the paced target.
     */
    public enum Shortfall {
        /** Delivery is at the target, or short with no declined frames to explain it. */
        NONE,
        /** The camera did not move and {@code skipWhenCameraStill} declined to synthesise. */
        CAMERA_STILL,
        /** A real frame was due, from the minimum real rate or the limit on generated frames in a row. */
        OUT_OF_REACH,
        /** Turning faster than {@code maxCameraTurn}. */
        FAST_TURN
    }

    private FrameGenRuntime() {}

    // ---- Per-frame hooks ---------------------------------------------------------------------

    /**
     * Called before the world is drawn. When the pacer is behind and the captured history is usable, warps
     * the previously captured frame into the current view instead of rendering a real frame.
     *
     * @param consistentDepthRequired when {@code true}, no frame is generated
     * @return {@code true} if the main colour target now contains a synthesised frame (the caller should
     *     NOT re-capture it)
     */
    public static boolean tryGenerateFrame(CameraRenderState camera, Matrix4fc modelView, Matrix4f projection,
                                           LevelRenderState level, boolean consistentDepthRequired) {
        // Cleared first, so every early return below leaves the frame marked as real.
        // FramePacer.frameStarted is called before any check, so the pacer hears of every call.
        currentFrameGenerated = false;
        worldDrawnThisFrame = true;
        FramePacer.frameStarted();
        // Disabling or shader suppression also drops history, so after re-enabling, a real frame
        // must be captured before any warp.
        if (!isEnabled() || isSuppressedByShaders()) {
            historyValid = false;
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (!historyValid || camera.isPanoramicMode || consistentDepthRequired) {
            // No usable history, a panorama, or a pass that needs consistent depth.
            return false;
        }
        // Compares references, so a new level object invalidates history even if the camera has
        // not moved.
        if (historyLevel != mc.level) {
            historyValid = false;
            return false;
        }
        // Returns without touching history, so generation can resume as soon as the screen closes.
        if (FrameGenConfig.pauseWithScreen() && mc.gui.screen() != null) {
            return false;
        }
        if (!FramePacer.isBehind()) {
            // The pacer does not need an extra frame.
            return false;
        }
        ChunkLoadingRenderState chunks = level.chunkLoadingRenderState;
        // Declines here, and those above, bump no shortfall counter, so they never appear as a HUD
        // reason.
        if (!level.sectionUpdateRenderStates.isEmpty()
                || !chunks.addedLoadedChunks.isEmpty() || !chunks.removedLoadedChunks.isEmpty()
                || !chunks.addedEmptySections.isEmpty() || !chunks.removedEmptySections.isEmpty()
                || level.shouldResetChunkLayerSampler || level.shouldResetSkyRenderer
                || level.playerCompiledSectionCallback != null
                || level.entityRenderStates.stream().anyMatch(EntityRenderState::appearsGlowing)) {
            // Anything that changed the world's buffers this frame needs a real render.
            return false;
        }
        // With a limit of 15, at most 15 warped frames follow one real capture; captureFrame
        // resets the counter. Both causes count as OUT_OF_REACH.
        if (FramePacer.isRealFrameDue(FrameGenConfig.minRealFps())
                || consecutiveGenerated >= MAX_GENERATED_IN_A_ROW) {
            // A real frame is due.
            outOfReachInWindow++;
            return false;
        }

        RenderTarget target = mc.gameRenderer.mainRenderTarget();
        if (!FrameGenRenderer.supports(target)) return false;
        // The resources are resized here, yet false is returned, so this frame renders for real.
        // captureFrame then fills history at the new size, and the next behind frame can warp.
        if (target.width != RENDERER.getWidth() || target.height != RENDERER.getHeight()) {
            // Resolution changed: resize the resources and start over with a real frame.
            historyValid = false;
            RENDERER.ensureReady(target.width, target.height);
            return false;
        }
        if (!RENDERER.ensureReady(target.width, target.height)) return false;

        Vec3 camPos = camera.pos;
        // The deltas are previous minus current, and this direction is what warp receives.
        double camDx = prevCamX - camPos.x;
        double camDy = prevCamY - camPos.y;
        double camDz = prevCamZ - camPos.z;
        // jump is reused for the speed check and the identical test below.
        double jump = Math.sqrt(camDx * camDx + camDy * camDy + camDz * camDz);
        if (jump > FrameGenConfig.maxCameraJump()) {
            // Teleport, respawn - the previous frame is not a sane previous frame.
            historyValid = false;
            return false;
        }

        double pauseAboveSpeed = FrameGenConfig.pauseAboveSpeed();
        // A prevCaptureNanos of 0 means no capture since invalidate, so the check is skipped.
        // Example: 0.5 blocks over 25 ms is 20 per second. Above the configured speed, the frame
        // renders for real, history is kept and no reason is counted.
        if (pauseAboveSpeed > 0 && prevCaptureNanos != 0L) {
            double dt = (System.nanoTime() - prevCaptureNanos) / 1.0e9;
            if (dt > 1.0e-6) {
                double speed = jump / dt;
                if (speed > pauseAboveSpeed) return false;
            }
        }

        double maxTurn = FrameGenConfig.maxCameraTurn();
        if (maxTurn > 0) {
            // wrapDegrees folds the yaw difference into -180..180, so going from 359 to 1 counts
            // as 2 degrees, not 358. Pitch is not wrapped, and the larger of the two is compared.
            float turn = Math.max(Math.abs(Mth.wrapDegrees(camera.yRot - prevYaw)),
                    Math.abs(camera.xRot - prevPitch));
            if (turn > maxTurn) {
                turningInWindow++;
                return false;
            }
        }

        // Current frame's view-projection and its inverse.
        scratchViewProjection.set(projection).mul(modelView);
        scratchInvViewProjection.set(scratchViewProjection).invert();

        // Nothing moved since the last capture.
        boolean identical = jump == 0.0 && sameTransform(prevViewProjection, scratchViewProjection);
        if (identical && FrameGenConfig.skipWhenCameraStill()) {
            stillInWindow++;
            return false;
        }

        // The ride volume comes from capture time and has radius 0 when nothing is ridden or
        // locking is off.
        boolean ok = RENDERER.warp(target,
                prevViewProjection, prevInvViewProjection,
                scratchViewProjection, scratchInvViewProjection,
                (float) camDx, (float) camDy, (float) camDz,
                FrameGenConfig.gridStep(), (float) FrameGenConfig.edgeThreshold(),
                // The screen lock distance only applies while a shader pack is active.
                IrisCompat.isShaderPackActive() ? (float) FrameGenConfig.screenLockDistance() : 0f,
                prevRideX, prevRideY, prevRideZ, prevRideRadius,
                prevNear, prevFar, prevZeroToOne, (float) FrameGenConfig.sharpness(), identical,
                FrameGenConfig.debugTint(), FrameGenConfig.debugDepth());
        if (!ok) {
            // Nothing was presented; the history remains usable for the next attempt.
            return false;
        }

        // Restore level lighting after the warp pass.
        mc.gameRenderer.lighting().setupFor(Lighting.Entry.LEVEL);

        // consecutiveGenerated feeds the MAX_GENERATED_IN_A_ROW check. tickStats may close the
        // window on this frame.
        currentFrameGenerated = true;
        consecutiveGenerated++;
        generatedFramesInWindow++;
        tickStats();
        return true;
    }

    /**
     * Called after a real frame has been rendered: captures its colour buffer and camera state as the
     * history for later generated frames.
     *
     * @param camera     the same camera snapshot passed to {@link #tryGenerateFrame}
     * @param modelView  the model-view matrix of this frame
     * @param projection the projection matrix of this frame
     */
    public static void captureFrame(CameraRenderState camera, Matrix4fc modelView, Matrix4f projection) {
        // Counted before the enabled check, so real frames still show in the HUD rate while frame
        // generation is off.
        realFramesInWindow++;
        tickStats();
        if (!isEnabled() || isSuppressedByShaders()) {
            historyValid = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        RenderTarget target = mc.gameRenderer.mainRenderTarget();
        if (!FrameGenRenderer.supports(target) || !RENDERER.ensureReady(target.width, target.height)) {
            historyValid = false;
            return;
        }
        // A failed copy drops history, so no later frame warps from an old image.
        if (!RENDERER.capture(target)) {
            historyValid = false;
            return;
        }

        // The depth convention is stored with the frame, so warp interprets the captured depth the
        // same way.
        prevZeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        // Near plane recovered from the camera's projection matrix. The depth is reversed (raw 1 at
        // near, 0 at far, as the shaders read it), and for such a matrix m32 / (m22 + 1) is the near
        // plane in either clip range.
        Matrix4f projectionMatrix = camera.projectionMatrix;
        prevNear = projectionMatrix.m32() / (projectionMatrix.m22() + 1.0F);
        prevFar = camera.depthFar;
        // Same product order as in tryGenerateFrame, so sameTransform compares like with like.
        prevViewProjection.set(projection).mul(modelView);
        prevInvViewProjection.set(prevViewProjection).invert();
        Vec3 camPos = camera.pos;
        prevCamX = camPos.x;
        prevCamY = camPos.y;
        prevCamZ = camPos.z;
        prevCaptureNanos = System.nanoTime();
        prevYaw = camera.yRot;
        prevPitch = camera.xRot;
        captureRideVolume(mc, camPos);
        // historyLevel and historyValid are set only after every other history field is filled,
        // and the run of generated frames restarts from 0.
        historyLevel = mc.level;
        historyValid = true;
        consecutiveGenerated = 0;
    }

    /**
     * Records the volume of the ridden entity together with the player, relative to the camera, or a zero
     * radius when not riding or when ride locking is off.
     */
    private static void captureRideVolume(Minecraft mc, Vec3 camPos) {
        // The radius is reset first, so every early return leaves ride locking off for this
        // history.
        prevRideRadius = 0f;
        if (!FrameGenConfig.lockRiddenEntity() || mc.player == null) return;
        Entity rideable = mc.player.getVehicle();
        if (rideable == null) return;

        // The box spans both the vehicle and the player. For example, sizes 1.4, 2.6 and 1.4 give
        // an extent of 2.6, so the radius is 1.3 plus the margin.
        AABB box = rideable.getBoundingBox().minmax(mc.player.getBoundingBox());
        Vec3 centre = box.getCenter();
        // The radius is half the widest extent of the box, plus the configured margin.
        double extent = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize()));
        prevRideX = (float) (centre.x - camPos.x);
        prevRideY = (float) (centre.y - camPos.y);
        prevRideZ = (float) (centre.z - camPos.z);
        prevRideRadius = (float) (0.5 * extent + FrameGenConfig.rideLockMargin());
    }

    /** Whether the two matrices match element by element within a small tolerance. */
    private static boolean sameTransform(Matrix4f a, Matrix4f b) {
        // Copies into the shared preallocated arrays, avoiding allocation on each frame.
        a.get(matrixA);
        b.get(matrixB);
        for (int i = 0; i < 16; i++) {
            // The tolerance is absolute, so large and small elements are held to the same 1e-6.
            if (Math.abs(matrixA[i] - matrixB[i]) > 1.0e-6f) {
                return false;
            }
        }
        return true;
    }

    // ---- Presentation ------------------------------------------------------------------------

    /**
     * Called before each frame is presented, also when the mod is disabled: decides the pacing target,
     * hands it to {@link FramePacer} and records the frame in {@link FrameTimeline}.
     */
    public static void beforePresent() {
        // Whether this frame was synthesised; the world-drawn flag is reset for the next frame.
        boolean synthesised = worldDrawnThisFrame && currentFrameGenerated;
        // This pairs with the set in tryGenerateFrame, so beforePresent must run after it within
        // the same frame.
        worldDrawnThisFrame = false;

        // The defaults describe the unpaced case: target 0, accountable, not capped.
        int target = 0;
        boolean accountable = true;
        boolean capped = false;
        if (isEnabled() && !isSuppressedByShaders()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && FrameGenRenderer.supports(mc.gameRenderer.mainRenderTarget())) {
                int requested = FrameGenConfig.targetFps();
                // Example: an unknown rate (0) falls back to 60, and a request of 0 on a 144 Hz
                // monitor gives 144.
                int refresh = refreshRate(mc);
                // Fall back to 60 when the monitor's rate is unknown.
                int monitor = refresh > 0 ? refresh : 60;
                // A target of 0 means the monitor's refresh rate.
                if (requested == FrameGenConfig.MATCH_MONITOR) {
                    target = monitor;
                } else {
                    target = requested;
                }
                // With vsync on, a target at or above the monitor's rate is left to vsync.
                if (mc.options.enableVsync().get() && target >= monitor) {
                    // Example with vsync on and a 144 Hz monitor: asking for 165 gives capped
                    // true, target 144, not accountable; asking for 144 gives the same without
                    // capped; asking for 120 is left untouched.
                    capped = target > monitor;
                    target = monitor;
                    accountable = false;
                }
            }
        }
        // Stored before the pacer call, so getPacedTarget reflects this frame.
        pacedTarget = target;
        targetCappedByVsync = capped;
        FramePacer.beforePresent(target, accountable, synthesised);
        // Every presented frame is recorded, whether the mod is enabled or not.
        FrameTimeline.record(System.nanoTime(), synthesised);
    }

    /** Whether frames are currently being paced. */
    public static boolean isPacingFrames() {
        return FramePacer.isPacing();
    }

    /** The target applied to the last frame, or {@code 0} when not pacing. */
    public static int getPacedTarget() {
        // Reports 0 whenever the pacer is not pacing, even if a target was computed. The overlay
        // and shortfall both treat 0 as no target.
        return FramePacer.isPacing() ? pacedTarget : 0;
    }

    /** Whether the requested target was above the monitor's rate and capped by vsync. */
    public static boolean isTargetCappedByVsync() {
        return targetCappedByVsync;
    }

    /** Why the delivered rate is below the target, or {@link Shortfall#NONE} when it is not. */
    public static Shortfall getShortfall() {
        return shortfall;
    }

    /** The monitor's refresh rate, or {@code 0} when it is unknown. */
    public static int monitorRefreshRate() {
        return refreshRate(Minecraft.getInstance());
    }

    private static int pacedTarget;
    private static boolean targetCappedByVsync;

    private static int cachedRefreshRate;
    private static long refreshRateCheckedAt;

    /** The monitor's current refresh rate, sampled at most once a second. */
    private static int refreshRate(Minecraft mc) {
        long now = System.nanoTime();
        // A refreshRateCheckedAt of 0 forces the first lookup. After that, the cached value, even
        // 0, is reused for one second.
        if (refreshRateCheckedAt != 0L && now - refreshRateCheckedAt < 1_000_000_000L) {
            return cachedRefreshRate;
        }
        refreshRateCheckedAt = now;
        VideoMode mode = mc.getWindow().getActiveVideoMode();
        // A null video mode yields 0, which beforePresent turns into 60. A rate of 59.94 rounds to
        // 60.
        cachedRefreshRate = mode == null ? 0 : Math.round(mode.getRefreshRate());
        return cachedRefreshRate;
    }

    /** Public accessor so other classes can check state without depending on the config class directly.*/
    public static boolean isEnabled() {
        return FrameGenConfig.enabled();
    }

    /** Whether a shader pack is active while the shader mode is {@code DISABLE}. */
    public static boolean isSuppressedByShaders() {
        // Both conditions must hold. With other shader modes, a shader pack does not suppress
        // generation; in tryGenerateFrame it only enables the screen lock distance.
        return FrameGenConfig.shaderMode() == FrameGenConfig.ShaderMode.DISABLE
                && IrisCompat.isShaderPackActive();
    }

    /** Sets the enabled state, clears history if the state actually changed, and flushes config. */
    public static void setEnabled(boolean value) {
        // Setting the current value returns early, so history is not dropped and config is not
        // flushed for nothing.
        if (FrameGenConfig.enabled() == value) {
            return;
        }
        FrameGenConfig.setEnabled(value);
        // History is dropped in both directions, so re-enabling always waits for a fresh capture.
        invalidate();
        FrameGenConfig.flush();
    }

    /** Toggles between enabled and disabled. */
    public static void toggle() {
        setEnabled(!FrameGenConfig.enabled());
    }

    /** Drops the frame history. */
    public static void invalidate() {
        // Leaves the renderer's resources alone. Clearing prevCaptureNanos skips the speed check
        // until the next capture, and a null historyLevel fails the level comparison.
        historyValid = false;
        consecutiveGenerated = 0;
        historyLevel = null;
        prevCaptureNanos = 0L;
    }

    /** Full teardown of all the resources held by the renderer */
    public static void shutdown() {
        // History is cleared along with the resources, so nothing warps from a disposed capture.
        historyValid = false;
        RENDERER.dispose();
    }

    /**
     * Once per wall-clock second: roll the per-second counters into the values the HUD shows, and reset.
     */
    private static void tickStats() {
        // Uses wall-clock milliseconds, and the first call only starts the window. Because it is
        // called only on captures and successful warps, a window closes on the first such frame at
        // least 1 s after it opened.
        long now = System.currentTimeMillis();
        if (statWindowStart == 0L) {
            statWindowStart = now;
        } else if (now - statWindowStart >= 1000L) {
            realFps = realFramesInWindow;
            generatedFps = generatedFramesInWindow;
            // shortfall reads the decline counters before they are zeroed below, so this order
            // matters.
            shortfall = shortfall(realFps + generatedFps);
            stillInWindow = 0;
            outOfReachInWindow = 0;
            turningInWindow = 0;
            realFramesInWindow = 0;
            generatedFramesInWindow = 0;
            statWindowStart = now;
        }
    }

    /**
     * Why this window's delivered rate is short of the target, if it is.
     *
     * @param shown the frames shown in the window that just ended
     */
    private static Shortfall shortfall(int shown) {
        int target = getPacedTarget();
        // Same tolerance as the overlay: target 60 gives max(2, 1) = 2, so 58 or more shown counts
        // as on target.
        if (target <= 0 || shown >= target - Math.max(2, target / 50)) {
            return Shortfall.NONE;
        }
        // Ties go to CAMERA_STILL, then OUT_OF_REACH, by the order of the checks. For example,
        // still 3, out of reach 10 and turning 10 gives OUT_OF_REACH.
        int most = Math.max(stillInWindow, Math.max(outOfReachInWindow, turningInWindow));
        if (most == 0) {
            return Shortfall.NONE;
        } else if (most == stillInWindow) {
            return Shortfall.CAMERA_STILL;
        } else if (most == outOfReachInWindow) {
            return Shortfall.OUT_OF_REACH;
        }
        return Shortfall.FAST_TURN;
    }

    // ---- Read-only accessors used by the HUD overlay -----------------------------------------

    /** Whether the frame currently being drawn was synthesised. */
    public static boolean isSynthesisedFrame() {
        // Also false once disabled, even if the flag was left set.
        return currentFrameGenerated && isEnabled();
    }

    /** The renderer's last measured warp time in milliseconds. */
    public static double getWarpMillis() {
        // The overlay hides the warp figure when this value is negative.
        return RENDERER.getLastWarpMillis();
    }

    /** Real (rendered) frames per second, as measured over the previous full second. */
    public static int getRealFps() {
        return realFps;
    }

    /** Synthesised (warped) frames per second from the previous full second. */
    public static int getGeneratedFps() {
        return generatedFps;
    }
}
