/*
 * Synthesises an intermediate frame by reprojecting the last captured image through new camera
 * matrices. capture copies a render target's colour and raw depth into private history textures
 * with one full-screen triangle, and warp then draws into the caller's target through a second
 * framebuffer. warp draws in two layers: a full-screen background pass that maps each pixel mostly
 * by camera rotation, then a depth-tested grid mesh that displaces the history by its depth and
 * discards silhouette edges so the background shows through. ensureReady must succeed first, since
 * it compiles the programs and sizes history to the target. Both passes save bindings into one
 * shared set of fields, so they must never nest.
 */
package dev.zaldeto.framegen.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.backend.opengl.GlStateManager;
import com.mojang.renderpearl.backend.opengl.GlTexture;

import dev.zaldeto.framegen.FrameGen;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryStack;

/**
 * Owns all OpenGL state for frame generation: three shader programs and two
 * history textures bound to a single framebuffer.
 *
 * <p>Every public entry point saves the OpenGL state it touches and restores
 * it afterwards, so the vanilla pipeline never sees the state of our passes.
 */
public final class FrameGenRenderer {

	// Texture units used by every pass.
	private static final int UNIT_COLOR = 0;
	/**
	 * Each unit value serves both as the sampler uniform value and as the index passed to
	 * glBindSampler, so the two stay in step.
	 */
	private static final int UNIT_DEPTH = 1;

	/**
	 * Set only after all three programs, the VAO and the timer queries exist; disposeInternal
	 * clears it, which makes the next ensureReady rebuild everything.
	 */
	private boolean initialised;
	/**
	 * Latched after a setup failure so ensureReady keeps returning false without retrying; only
	 * dispose clears it.
	 */
	private boolean broken;

	private GlProgram captureProgram;
	private GlProgram backgroundProgram;
	private GlProgram warpProgram;
	/**
	 * Bound for every pass with no attributes, because all vertex positions come from gl_VertexID
	 * and gl_InstanceID.
	 */
	private int emptyVao;

	// State saved around a synthesis so the vanilla pipeline never sees ours.
	private final int[] savedViewport = new int[4];
	/**
	 * A single saved copy, filled by beginOffscreenState and consumed by endOffscreenState, so
	 * those two calls must pair one to one.
	 */
	private int savedDrawFbo;
	private int savedVao;
	private int savedProgram;
	private int savedActiveTexture;
	private int savedColorTexture;
	private int savedDepthTexture;
	private int savedColorSampler;
	private int savedDepthSampler;

	// Our own framebuffer; the target's textures are attached to it for each warp.
	private int outputFbo;

	/**
	 * Colour attachment 0 holds the RGBA8 colour and attachment 1 the R32F raw depth; capture
	 * writes both and warp samples both.
	 */
	private int historyFbo;
	private int historyColorTex;
	private int historyDepthTex;
	/**
	 * History size; both passes set their viewport from it, so warp draws into the target at the
	 * size capture used.
	 */
	private int width;
	private int height;

	// GPU timing of the warp pass. Two queries alternate and are only read
	// back once their result is available, so the pipeline never stalls.
	private final int[] timerQueries = new int[2];
	/**
	 * Marks a query that has been ended but not yet read; beginTimer reads it before reusing that
	 * slot.
	 */
	private final boolean[] timerPending = new boolean[2];
	private boolean timerSupported;
	private boolean timerRunning;
	private int timerIndex;
	/**
	 * Stays -1 until the first query result has been read.
	 */
	private double lastWarpMillis = -1;

	/** @return {@code true} once resources for the given size are ready. */
	public boolean ensureReady(int targetWidth, int targetHeight) {
		// After a failed setup this returns false every frame until dispose clears the flag.
		if (this.broken) {
			return false;
		}
		// Programs, VAO and queries are created once and then reused across resizes.
		if (!this.initialised) {
			try {
				// The vertex shader places vertices 0, 1 and 2 at uv (0,0), (2,0) and (0,2), which
				// is one triangle covering the whole screen. outColor and outDepth are listed in
				// the same order as attachments 0 and 1, which allocateHistory enables as draw
				// buffers.
				this.captureProgram = GlProgram.compile("framegen:capture",
					Shaders.FULLSCREEN_VS,
					Shaders.CAPTURE_FS,
					"outColor", "outDepth");
				// For each pixel this builds a view ray from the new inverse matrix at two depths
				// and projects a point 1024 units along it through the previous matrix. It then
				// mirror-clamps the result and, outside the ride sphere, refines it twice for
				// translation parallax. Near-locked pixels sample in place. The debug and
				// passthrough flags return early.
				this.backgroundProgram = GlProgram.compile("framegen:background",
					Shaders.FULLSCREEN_VS,
					Shaders.BACKGROUND_FS,
					"outColor");
				// Each grid vertex reads history depth, unprojects it with the previous inverse
				// matrix, adds uDeltaPos and projects the result with the new matrix. vEdge is set
				// when the relative linear-depth jump to the right or upper neighbour exceeds
				// uEdgeThreshold, and the fragment shader discards those triangles. linearDepth
				// maps raw 1 to near and raw 0 to far, so raw 0 is treated as sky.
				this.warpProgram = GlProgram.compile("framegen:warp",
					Shaders.WARP_VS,
					Shaders.WARP_FS,
					"outColor");

				// Created after the programs, so a compile failure leaves emptyVao at 0 and
				// disposeInternal skips it.
				this.emptyVao = GL30.glGenVertexArrays();

				// GL_TIME_ELAPSED and the 64-bit result read need OpenGL 3.3; without it timing
				// stays off and lastWarpMillis stays -1.
				this.timerSupported = GL.getCapabilities().OpenGL33;
				if (this.timerSupported) {
					this.timerQueries[0] = GL15.glGenQueries();
					this.timerQueries[1] = GL15.glGenQueries();
				}

				// Reached only if every step above succeeded, so a partial setup never counts as
				// initialised.
				this.initialised = true;
			} catch (RuntimeException e) {
				// disposeInternal releases whatever was created before the throw, then broken
				// keeps later calls from retrying.
				FrameGen.LOGGER.error("FrameGen: shader setup failed, frame generation disabled", e);
				disposeInternal();
				this.broken = true;
				return false;
			}
		}
		// A zero or negative size fails only this call; the programs stay compiled and broken
		// stays false.
		if (targetWidth <= 0 || targetHeight <= 0) {
			return false;
		}
		// Reallocates only on first use or a size change, e.g. a window resize from 1920x1080 to
		// 1280x720.
		if (this.historyFbo == 0 || targetWidth != this.width || targetHeight != this.height) {
			try {
				allocateHistory(targetWidth, targetHeight);
			} catch (RuntimeException e) {
				// A history failure also tears down the programs, so recovery after dispose starts
				// from scratch.
				FrameGen.LOGGER.error("FrameGen: history framebuffer setup failed, frame generation disabled", e);
				disposeInternal();
				this.broken = true;
				return false;
			}
		}
		return true;
	}

	private void allocateHistory(int newWidth, int newHeight) {
		// Releasing first means a resize never leaks the old textures or framebuffer.
		releaseHistory();

		// Set before createTexture, which reads these fields for the texture size.
		this.width = newWidth;
		this.height = newHeight;

		// Colour history is filtered linearly; depth stays unfiltered.
		this.historyColorTex = createTexture(
			GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, GL11.GL_LINEAR);
		// R32F keeps the raw depth values at full float precision for unprojection.
		this.historyDepthTex = createTexture(
			GL30.GL_R32F, GL11.GL_RED, GL11.GL_FLOAT, GL11.GL_NEAREST);

		// The previous draw framebuffer is restored below, so allocation leaves the caller's
		// binding as it was.
		int previousFbo = GlStateManager.getFrameBuffer(GL30.GL_DRAW_FRAMEBUFFER);
		this.historyFbo = GL30.glGenFramebuffers();
		GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.historyFbo);
		GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
			GL11.GL_TEXTURE_2D, this.historyColorTex, 0);
		GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1,
			GL11.GL_TEXTURE_2D, this.historyDepthTex, 0);
		try (MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer targets = stack.ints(GL30.GL_COLOR_ATTACHMENT0, GL30.GL_COLOR_ATTACHMENT1);
			// Draw buffers are framebuffer state, so enabling both attachments once here lets the
			// capture program's two outputs reach both textures on every later draw.
			GL20.glDrawBuffers(targets);
		}
		// The status is read while historyFbo is still bound. The throw comes only after the old
		// binding is restored, and ensureReady catches it and disables frame generation.
		int status = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
		GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousFbo);
		if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
			throw new IllegalStateException("history framebuffer incomplete: 0x" + Integer.toHexString(status));
		}
	}

	/**
	 * Allocates a width x height texture with the given format, filter and clamp-to-edge wrap,
	 * leaving the caller's unit binding untouched.
	 */
	private int createTexture(int internalFormat, int format, int type, int filter) {
		int tex = GlStateManager._genTexture();
		// The binding of whichever unit is currently active is saved, because _bindTexture below
		// replaces it.
		int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		GlStateManager._bindTexture(tex);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		// No mipmaps ever exist, so the level range is pinned to the base image.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_BASE_LEVEL, 0);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
		// Null data allocates storage without uploading anything; capture fills it later.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, this.width, this.height,
			0, format, type, (ByteBuffer) null);
		GlStateManager._bindTexture(previousTexture);
		return tex;
	}

	/**
	 * Zeroing each handle makes this repeatable and lets ensureReady's historyFbo == 0 test
	 * trigger reallocation.
	 */
	private void releaseHistory() {
		if (this.historyFbo != 0) {
			GlStateManager._glDeleteFramebuffers(this.historyFbo);
			this.historyFbo = 0;
		}
		if (this.historyColorTex != 0) {
			GlStateManager._deleteTexture(this.historyColorTex);
			this.historyColorTex = 0;
		}
		if (this.historyDepthTex != 0) {
			GlStateManager._deleteTexture(this.historyDepthTex);
			this.historyDepthTex = 0;
		}
	}

	/**
	 * Every handle is zeroed or nulled after release, so calling this twice or after a partial
	 * setup deletes nothing twice.
	 */
	private void disposeInternal() {
		releaseHistory();
		if (this.outputFbo != 0) {
			GlStateManager._glDeleteFramebuffers(this.outputFbo);
			this.outputFbo = 0;
		}
		if (this.captureProgram != null) {
			this.captureProgram.close();
			this.captureProgram = null;
		}
		if (this.backgroundProgram != null) {
			this.backgroundProgram.close();
			this.backgroundProgram = null;
		}
		if (this.warpProgram != null) {
			this.warpProgram.close();
			this.warpProgram = null;
		}
		if (this.emptyVao != 0) {
			GL30.glDeleteVertexArrays(this.emptyVao);
			this.emptyVao = 0;
		}
		if (this.timerSupported) {
			for (int i = 0; i < this.timerQueries.length; i++) {
				if (this.timerQueries[i] != 0) {
					GL15.glDeleteQueries(this.timerQueries[i]);
				}
				this.timerQueries[i] = 0;
				this.timerPending[i] = false;
			}
			this.timerSupported = false;
			this.timerRunning = false;
		}
		// Cleared even on a plain dispose, so the next ensureReady recompiles the programs.
		this.initialised = false;
	}

	/** Releases GL resources and re-arms recovery after a failure. */
	public void dispose() {
		// Unlike the internal teardown, this also clears broken, so the next ensureReady attempts
		// setup again.
		disposeInternal();
		this.broken = false;
	}

	/**
	 * Whether synthesis can run against this target: both its colour and
	 * depth textures must be open GL textures.
	 */
	public static boolean supports(RenderTarget target) {
		// Returns false for a non-GL or closed colour or depth texture, which makes capture and
		// warp return false before touching any state.
		return target.getColorTexture() instanceof GlTexture color
			&& !color.isClosed()
			&& target.getDepthTexture() instanceof GlTexture depth
			&& !depth.isClosed();
	}

	/**
	 * Copies the finished colour/depth images into the history framebuffer.
	 *
	 * @return {@code false} if the source target cannot be used this frame.
	 */
	public boolean capture(RenderTarget source) {
		// Checked before beginOffscreenState, so a rejected source changes no GL state.
		if (!supports(source)) {
			return false;
		}
		// Draws at the history size chosen by ensureReady, so the caller must have sized history
		// to this source first.
		beginOffscreenState(this.historyFbo);
		try {
			// Sampler uniforms are set after use() because they apply to the current program.
			this.captureProgram.use();
			bindTexture(UNIT_COLOR, ((GlTexture) source.getColorTexture()).glId());
			bindTexture(UNIT_DEPTH, ((GlTexture) source.getDepthTexture()).glId());
			this.captureProgram.setInt("uSrcColor", UNIT_COLOR);
			this.captureProgram.setInt("uSrcDepth", UNIT_DEPTH);
			GlDiag.staticInfo(this.width, this.height,
				this.historyColorTex, this.historyDepthTex, this.historyFbo);
			GlDiag.state("capture");
			GlDiag.errors("capture/before");
			// Three vertices form the full-screen triangle built in the vertex shader, with no
			// attributes read from the VAO.
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
			GlDiag.errors("capture/after");
			return true;
		} finally {
			// Runs even if a draw throws, so the caller's bindings are always put back.
			endOffscreenState();
		}
	}

	/**
	 * Renders the synthesised intermediate frame into the supplied target by
	 * attaching its textures to our own framebuffer.
	 *
	 * @return {@code false} if the target cannot be used this frame.
	 */
	public boolean warp(RenderTarget target,
			Matrix4f prevViewProjection, Matrix4f prevInvViewProjection,
			Matrix4f viewProjection, Matrix4f invViewProjection,
			float deltaX, float deltaY, float deltaZ, int gridStep,
			float edgeThreshold, float nearLock,
			float rideX, float rideY, float rideZ, float rideRadius,
			float near, float far, boolean zeroToOne,
			float sharpen, boolean passthrough,
			boolean tint, boolean debugDepth) {
		// The target is checked before the framebuffer is created or any state changes.
		if (!supports(target)) {
			return false;
		}
		// Created on first use and kept until disposeInternal; its attachments are replaced on
		// every call, so a new target texture needs no extra handling.
		if (this.outputFbo == 0) {
			this.outputFbo = GL30.glGenFramebuffers();
		}
		beginOffscreenState(this.outputFbo);
		try {
			GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
				GL11.GL_TEXTURE_2D, ((GlTexture) target.getColorTexture()).glId(), 0);
			GL30.glFramebufferTexture2D(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
				GL11.GL_TEXTURE_2D, ((GlTexture) target.getDepthTexture()).glId(), 0);
			// Returning here still runs the finally block; endTimer does nothing because
			// beginTimer has not run yet.
			if (GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
				return false;
			}

			// Started after the completeness check, so the timed span covers both layers and
			// nothing else.
			beginTimer();

			// Both programs read history from the same two units, so one bind serves both layers.
			bindTexture(UNIT_COLOR, this.historyColorTex);
			bindTexture(UNIT_DEPTH, this.historyDepthTex);

			// Layer 0: reprojected scene, colour only.
			this.backgroundProgram.use();
			// Setting uniforms requires the background program to be in use, so they follow use().
			this.backgroundProgram.setInt("uHistColor", UNIT_COLOR);
			this.backgroundProgram.setInt("uHistDepth", UNIT_DEPTH);
			this.backgroundProgram.setMatrix("uNewInvVP", invViewProjection);
			this.backgroundProgram.setMatrix("uPrevVP", prevViewProjection);
			this.backgroundProgram.setMatrix("uPrevInvVP", prevInvViewProjection);
			this.backgroundProgram.setMatrix("uNewVP", viewProjection);
			this.backgroundProgram.setVec3("uDeltaPos", deltaX, deltaY, deltaZ);
			this.backgroundProgram.setFloat("uDebugDepth", debugDepth ? 1.0F : 0.0F);
			// Debug depth wins over passthrough, matching the early return below, so the grid
			// still runs in debug mode.
			this.backgroundProgram.setFloat("uPassthrough",
				passthrough && !debugDepth ? 1.0F : 0.0F);
			this.backgroundProgram.setFloat("uNearLock", nearLock);
			this.backgroundProgram.setVec3("uRideCenter", rideX, rideY, rideZ);
			this.backgroundProgram.setFloat("uRideRadius", rideRadius);
			this.backgroundProgram.setVec2("uNearFar", near, far);
			// Maps raw depth to NDC z: with zeroToOne z = d, otherwise z = 2d - 1, so d = 0.5
			// gives z = 0 in the -1..1 convention.
			this.backgroundProgram.setVec2("uDepthToNdc", zeroToOne ? 1.0F : 2.0F, zeroToOne ? 0.0F : -1.0F);
			GlDiag.state("warp/background");
			GlDiag.errors("warp/background-before");
			// Depth testing and depth writes are still off from beginOffscreenState, so this layer
			// writes colour only and the grid can then cover it.
			GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
			GlDiag.errors("warp/background-after");

			// Returns before the depth clear, so in passthrough the target's depth keeps its
			// previous contents.
			if (passthrough && !debugDepth) {
				// Nothing to correct: a copy of the previous frame is
				// the whole answer, so the grid is skipped.
				GlDiag.frameInfo(0, 0, near, far, deltaX, deltaY, deltaZ, true, debugDepth);
				return true;
			}

			// Layer 1: grid mesh displaced by the captured depth.
			int gridX = Math.max(1, (this.width + gridStep - 1) / gridStep);
			int gridY = Math.max(1, (this.height + gridStep - 1) / gridStep);

			// A depth clear respects the depth mask, which beginOffscreenState turned off, so it
			// is re-enabled first.
			GlStateManager._depthMask(true);
			try (MemoryStack stack = MemoryStack.stackPush()) {
				FloatBuffer depthClear = stack.floats(0.0F);
				// Overwrites the target's own depth with 0, the value the shaders treat as sky.
				GL30.glClearBufferfv(GL11.GL_DEPTH, 0, depthClear);
			}
			// Depth is cleared to zero and tested with GREATER.
			GlStateManager._enableDepthTest();
			// With 0 as the farthest value, GREATER keeps the nearest triangle wherever the
			// displaced grid folds over itself.
			GlStateManager._depthFunc(GL11.GL_GREATER);

			this.warpProgram.use();
			this.warpProgram.setInt("uHistColor", UNIT_COLOR);
			this.warpProgram.setInt("uHistDepth", UNIT_DEPTH);
			this.warpProgram.setMatrix("uPrevInvVP", prevInvViewProjection);
			this.warpProgram.setMatrix("uNewVP", viewProjection);
			this.warpProgram.setVec3("uDeltaPos", deltaX, deltaY, deltaZ);
			// The shader divides uv by uGrid, so these counts must equal the draw below or cells
			// would stretch.
			this.warpProgram.setIVec2("uGrid", gridX, gridY);
			this.warpProgram.setFloat("uEdgeThreshold", edgeThreshold);
			this.warpProgram.setFloat("uNearLock", nearLock);
			this.warpProgram.setVec3("uRideCenter", rideX, rideY, rideZ);
			this.warpProgram.setFloat("uRideRadius", rideRadius);
			this.warpProgram.setVec2("uNearFar", near, far);
			this.warpProgram.setVec2("uDepthToNdc", zeroToOne ? 1.0F : 2.0F, zeroToOne ? 0.0F : -1.0F);
			// 0.35 is the mix weight toward the reddish tint colour in the fragment shader.
			this.warpProgram.setFloat("uTint", tint ? 0.35F : 0.0F);
			this.warpProgram.setFloat("uSharpen", sharpen);
			// One history texel in uv space, which is the step the sharpen filter uses to reach
			// its four neighbours.
			this.warpProgram.setVec2("uTexel", 1.0F / Math.max(1, this.width), 1.0F / Math.max(1, this.height));
			this.warpProgram.setFloat("uDebugDepth", debugDepth ? 1.0F : 0.0F);
			GlDiag.frameInfo(gridX, gridY, near, far, deltaX, deltaY, deltaZ, false, debugDepth);
			GlDiag.state("warp/grid");
			GlDiag.errors("warp/grid-before");
			// One instance per grid row: the draw stays small enough that
			// no driver split can reset the per-instance vertex counter.
			GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, gridX * 6, gridY);
			GlDiag.errors("warp/grid-after");
			return true;
		} finally {
			// The query ends before state is restored, and does nothing if beginTimer did not
			// start it.
			endTimer();
			endOffscreenState();
			GlDiag.endFrame();
		}
	}

	/**
	 * Two queries alternate so the one read back was ended at least one warp earlier.
	 */
	private void beginTimer() {
		if (!this.timerSupported) {
			return;
		}
		try {
			// Read the oldest query first; if it is not ready yet, give up
			// rather than stall the pipeline.
			if (this.timerPending[this.timerIndex]) {
				// If the result is not ready, this warp goes untimed and the pending slot is kept
				// for a later read, instead of waiting on the GPU.
				if (GL15.glGetQueryObjecti(this.timerQueries[this.timerIndex], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) {
					return;
				}
				// The result is in nanoseconds: 1,500,000 becomes 1.5 ms.
				long nanos = GL33.glGetQueryObjecti64(this.timerQueries[this.timerIndex], GL15.GL_QUERY_RESULT);
				this.lastWarpMillis = nanos / 1.0e6;
				this.timerPending[this.timerIndex] = false;
			}
			// Begun only after the slot has been read or was free, so no pending result is
			// overwritten.
			GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, this.timerQueries[this.timerIndex]);
			this.timerRunning = true;
		} catch (Throwable t) {
			// Any GL failure turns timing off until disposeInternal and ensureReady rebuild
			// everything.
			this.timerSupported = false;
			this.timerRunning = false;
		}
	}

	private void endTimer() {
		if (!this.timerRunning) {
			return;
		}
		// Cleared first so a throw in glEndQuery cannot leave a query marked as running.
		this.timerRunning = false;
		try {
			GL15.glEndQuery(GL33.GL_TIME_ELAPSED);
			// The index advances only after a successful end, so the next warp uses the other
			// query.
			this.timerPending[this.timerIndex] = true;
			this.timerIndex = (this.timerIndex + 1) % this.timerQueries.length;
		} catch (Throwable t) {
			this.timerSupported = false;
		}
	}

	/** Most recent measured GPU cost of the warp pass, or -1 if unknown. */
	public double getLastWarpMillis() {
		// Lags by at least one warp because results are read only once available.
		return this.lastWarpMillis;
	}

	/**
	 * Records the draw framebuffer, VAO, program, active unit, viewport, and the unit 0 and 1
	 * texture and sampler bindings; endOffscreenState restores exactly these, and the switches and
	 * masks set below are not among them.
	 */
	private void beginOffscreenState(int drawFbo) {
		this.savedDrawFbo = GlStateManager.getFrameBuffer(GL30.GL_DRAW_FRAMEBUFFER);
		this.savedVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		this.savedProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
		// Read before the _activeTexture calls below change it.
		this.savedActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
		GL11.glGetIntegerv(GL11.GL_VIEWPORT, this.savedViewport);

		GlStateManager._activeTexture(GL13.GL_TEXTURE0);
		// Texture and sampler bindings are per unit, so each unit is made active before its
		// bindings are read.
		this.savedColorTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		this.savedColorSampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
		GlStateManager._activeTexture(GL13.GL_TEXTURE1);
		this.savedDepthTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		this.savedDepthSampler = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);

		// A bound sampler object overrides the texture's own parameters, so
		// unbind them to get the filtering set up in createTexture.
		GL33.glBindSampler(UNIT_COLOR, 0);
		GL33.glBindSampler(UNIT_DEPTH, 0);

		// The viewport uses history size whichever framebuffer is bound.
		GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
		GlStateManager._viewport(0, 0, this.width, this.height);
		GlStateManager._glBindVertexArray(this.emptyVao);

		// Blend is disabled for draw buffers 0 and 1, the two attachments the capture pass writes.
		GlStateManager._disableBlend(0);
		GlStateManager._disableBlend(1);
		GlStateManager._disableCull();
		GlStateManager._disableScissorTest();
		GlStateManager._disableDepthTest();
		GlStateManager._disablePolygonOffset();
		// Depth writes stay off for capture and the background layer; warp turns them on only for
		// the grid.
		GlStateManager._depthMask(false);
		// All four colour channels writable.
		GlStateManager._colorMask(15);
	}

	/**
	 * Restores bindings in reverse; the active unit comes last because bindTexture changes it.
	 */
	private void endOffscreenState() {
		GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, this.savedDrawFbo);
		GlStateManager._viewport(this.savedViewport[0], this.savedViewport[1],
			this.savedViewport[2], this.savedViewport[3]);
		GlStateManager._glBindVertexArray(this.savedVao);

		GlStateManager._glUseProgram(this.savedProgram);

		// The textures must go back onto units 0 and 1 before the caller's active unit is
		// restored.
		bindTexture(UNIT_COLOR, this.savedColorTexture);
		bindTexture(UNIT_DEPTH, this.savedDepthTexture);
		GL33.glBindSampler(UNIT_COLOR, this.savedColorSampler);
		GL33.glBindSampler(UNIT_DEPTH, this.savedDepthSampler);
		GlStateManager._activeTexture(this.savedActiveTexture);
	}

	/**
	 * Leaves the given unit active; callers that care restore the active unit afterwards.
	 */
	private void bindTexture(int unit, int texture) {
		GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
		GlStateManager._bindTexture(texture);
	}

	/**
	 * The size history was last allocated at, or 0 before the first allocation.
	 */
	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
