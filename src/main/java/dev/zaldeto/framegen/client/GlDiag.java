/*
 * Writes a bounded burst of OpenGL state to the log. rearm() grants a budget of five frames. While
 * the budget is above zero and the diagnostics setting is on, staticInfo, state, errors and
 * frameInfo all log, and endFrame counts one frame off, announcing when the budget runs out.
 * Driver strings and history buffer details are printed once per arming. Every query goes to the
 * current GL context, so these calls belong on the thread that owns it.
 */
package dev.zaldeto.framegen.client;

import dev.zaldeto.framegen.FrameGen;
import dev.zaldeto.framegen.FrameGenConfig;

import java.nio.IntBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * GL diagnostics: logs driver info, bound state, framebuffer completeness and pending GL errors for a
 * few frames after being armed, while the diagnostics setting is on.
 */
public final class GlDiag {
    private static final int FRAMES_TO_LOG = 5;

    /**
     * Frames left to log. It starts at 0, so nothing is logged until rearm() has run.
     */
    private static int remaining;
    private static boolean printedStatic;

    private GlDiag() {}

    /** Start recording again: turning the setting off and on dumps the next few frames. */
    public static void rearm() {
        remaining = FRAMES_TO_LOG;
        printedStatic = false;
    }

    /** Whether this frame should be recorded; endFrame() ticks the budget down. */
    private static boolean active() {
        // Both conditions are checked on every call, so switching the setting off pauses the
        // budget rather than cancelling it.
        return remaining > 0 && FrameGenConfig.diagnostics();
    }

    public static void endFrame() {
        if (!active()) {
            return;
        }
        // Decremented only while active, so frames rendered with the setting off do not use up the
        // budget.
        remaining--;
        if (remaining == 0) {
            FrameGen.LOGGER.info("[FrameGen diag] recording finished -- toggle the setting off and on to record again");
        }
    }

    public static void staticInfo(int width, int height, int colorTex, int depthTex, int historyFbo) {
        if (!active()) {
            return;
        }
        // Only the first call after rearm logs; later calls in the same burst return without
        // output.
        if (!printedStatic) {
            printedStatic = true;
            FrameGen.LOGGER.info("[FrameGen diag] GL_VENDOR={} GL_RENDERER={} GL_VERSION={}",
                    GL11.glGetString(GL11.GL_VENDOR), GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION));
            FrameGen.LOGGER.info("[FrameGen diag] history {}x{} colorTex={} depthTex={} fbo={}",
                    width, height, colorTex, depthTex, historyFbo);
        }
    }

    public static void state(String stage) {
        if (!active()) {
            return;
        }
        int fbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Checks whichever framebuffer is bound right now, the same one logged as fbo.
        int fboStatus = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);

        int[] viewport = new int[4];
        int[] scissorBox = new int[4];
        // Each query writes four ints into a stack buffer, and the values are copied into plain
        // arrays before the stack frame is popped. The buffer is reused for the second query.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer buffer = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, buffer);
            for (int i = 0; i < 4; i++) viewport[i] = buffer.get(i);
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, buffer);
            for (int i = 0; i < 4; i++) scissorBox[i] = buffer.get(i);
        }

        FrameGen.LOGGER.info("[FrameGen diag] {}: fbo={} status={} program={} vao={} viewport=[{},{},{},{}] scissor={} box=[{},{},{},{}] depthTest={} blend={} cull={}",
                stage, fbo, statusName(fboStatus), program, vao,
                viewport[0], viewport[1], viewport[2], viewport[3],
                GL11.glIsEnabled(GL11.GL_SCISSOR_TEST),
                scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3],
                GL11.glIsEnabled(GL11.GL_DEPTH_TEST), GL11.glIsEnabled(GL11.GL_BLEND), GL11.glIsEnabled(GL11.GL_CULL_FACE));
    }

    public static void errors(String stage) {
        if (!active()) {
            return;
        }
        // glGetError returns one error per call; the loop is capped so it cannot run away.
        int error;
        int guard = 0;
        // At most eight errors are logged per call.
        while ((error = GL11.glGetError()) != GL11.GL_NO_ERROR && guard++ < 8) {
            FrameGen.LOGGER.error("[FrameGen diag] {}: glGetError = {}", stage, errorName(error));
        }
    }

    public static void frameInfo(int gridX, int gridY, float near, float far,
                                 float deltaX, float deltaY, float deltaZ, boolean passthrough, boolean depthView) {
        if (!active()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Reads the main render target size from the game itself, so it is logged next to the grid
        // values passed in.
        FrameGen.LOGGER.info("[FrameGen diag] grid={}x{} near={} far={} delta=({},{},{}) passthrough={} depthView={} mainTarget={}x{}",
                gridX, gridY, near, far, deltaX, deltaY, deltaZ, passthrough, depthView,
                mc.gameRenderer.mainRenderTarget().width, mc.gameRenderer.mainRenderTarget().height);
    }

    private static String statusName(int status) {
        return switch (status) {
            case GL30.GL_FRAMEBUFFER_COMPLETE -> "COMPLETE";
            case GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT -> "INCOMPLETE_ATTACHMENT";
            case GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT -> "INCOMPLETE_MISSING_ATTACHMENT";
            case GL30.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER -> "INCOMPLETE_DRAW_BUFFER";
            case GL30.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER -> "INCOMPLETE_READ_BUFFER";
            case GL30.GL_FRAMEBUFFER_UNSUPPORTED -> "UNSUPPORTED";
            case GL30.GL_FRAMEBUFFER_INCOMPLETE_MULTISAMPLE -> "INCOMPLETE_MULTISAMPLE";
            // Status codes outside the listed ones are logged as hex.
            default -> "0x" + Integer.toHexString(status);
        };
    }

    private static String errorName(int error) {
        return switch (error) {
            case GL11.GL_INVALID_ENUM -> "GL_INVALID_ENUM";
            case GL11.GL_INVALID_VALUE -> "GL_INVALID_VALUE";
            case GL11.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION";
            case GL11.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY";
            case GL30.GL_INVALID_FRAMEBUFFER_OPERATION -> "GL_INVALID_FRAMEBUFFER_OPERATION";
            default -> "0x" + Integer.toHexString(error);
        };
    }
}
