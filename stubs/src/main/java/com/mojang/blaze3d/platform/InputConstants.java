/*
 * Stand-in for Minecraft's input constants (the game cannot be had here): the key codes are GLFW's.
 */
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_C = GLFW.GLFW_KEY_C;

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD,
        MOUSE
    }
}
