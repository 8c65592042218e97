/*
 * Stand-in for Minecraft's window (the game cannot be had here): a fixed-size GLFW window with an
 * OpenGL 3.3 core context, a GUI scale of 2, and the present that blits the main render target to
 * the screen and swaps.
 */
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Window {
    private static final int GUI_SCALE = 2;

    private final long handle;
    private final int width;
    private final int height;
    /** The swap interval last applied, -1 before the first present. */
    private int swapInterval = -1;

    /** Opens the window and makes its GL context current on this thread. */
    public Window(int width, int height, String title) {
        this.width = width;
        this.height = height;
        GLFWErrorCallback.createPrint(System.err).set();
        if (GLFW.glfwPlatformSupported(GLFW.GLFW_PLATFORM_X11)) {
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        }
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            GLFW.glfwTerminate();
            throw new IllegalStateException("could not create the window (OpenGL 3.3 core)");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    /** The GLFW window handle. */
    public long handle() {
        return handle;
    }

    /** The primary monitor's current mode, or null when GLFW does not know it. */
    public VideoMode getActiveVideoMode() {
        long monitor = GLFW.glfwGetPrimaryMonitor();
        GLFWVidMode mode = monitor == 0L ? null : GLFW.glfwGetVideoMode(monitor);
        return mode == null ? null : new VideoMode(mode.width(), mode.height(), mode.refreshRate());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return GUI_SCALE;
    }

    public int getGuiScaledWidth() {
        return width / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return height / GUI_SCALE;
    }

    public boolean shouldClose() {
        return GLFW.glfwWindowShouldClose(handle);
    }

    /** Shows the frame: copies the main render target to the window and swaps buffers. */
    public void updateDisplay() {
        Minecraft minecraft = Minecraft.getInstance();
        int interval = minecraft.options.enableVsync().get() ? 1 : 0;
        if (interval != swapInterval) {
            swapInterval = interval;
            GLFW.glfwSwapInterval(interval);
        }
        RenderTarget target = minecraft.gameRenderer.mainRenderTarget();
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.framebuffer());
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL30.glBlitFramebuffer(0, 0, target.width, target.height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(handle);
    }

    /** Destroys the window and shuts GLFW down. */
    public void close() {
        Callbacks.glfwFreeCallbacks(handle);
        GL.setCapabilities(null);
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
        GLFWErrorCallback previous = GLFW.glfwSetErrorCallback(null);
        if (previous != null) {
            previous.free();
        }
    }
}
