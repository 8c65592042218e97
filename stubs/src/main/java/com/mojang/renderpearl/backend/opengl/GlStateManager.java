/*
 * Stand-in for Minecraft's OpenGL state wrapper (the game cannot be had here): each call is the GL
 * call it names, made through LWJGL, with no caching.
 */
package com.mojang.renderpearl.backend.opengl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {
    }

    /** The framebuffer bound to the given target (GL_FRAMEBUFFER, GL_DRAW_FRAMEBUFFER or GL_READ_FRAMEBUFFER). */
    public static int getFrameBuffer(int target) {
        return GL11.glGetInteger(target == GL30.GL_READ_FRAMEBUFFER
                ? GL30.GL_READ_FRAMEBUFFER_BINDING : GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _glDeleteFramebuffers(int framebuffer) {
        GL30.glDeleteFramebuffers(framebuffer);
    }

    public static void _glBindVertexArray(int array) {
        GL30.glBindVertexArray(array);
    }

    public static void _glUseProgram(int program) {
        GL20.glUseProgram(program);
    }

    public static void _viewport(int x, int y, int width, int height) {
        GL11.glViewport(x, y, width, height);
    }

    public static void _activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static int _genTexture() {
        return GL11.glGenTextures();
    }

    public static void _deleteTexture(int texture) {
        GL11.glDeleteTextures(texture);
    }

    /** Disables blending for one draw buffer. */
    public static void _disableBlend(int drawBuffer) {
        GL30.glDisablei(GL11.GL_BLEND, drawBuffer);
    }

    public static void _disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void _disableScissorTest() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public static void _disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void _enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void _disablePolygonOffset() {
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
    }

    public static void _depthMask(boolean flag) {
        GL11.glDepthMask(flag);
    }

    public static void _depthFunc(int func) {
        GL11.glDepthFunc(func);
    }

    /** Colour write mask as bits: 1 red, 2 green, 4 blue, 8 alpha. */
    public static void _colorMask(int mask) {
        GL11.glColorMask((mask & 1) != 0, (mask & 2) != 0, (mask & 4) != 0, (mask & 8) != 0);
    }
}
