/*
 * Stand-in for Minecraft's input event with modifier keys (the game cannot be had here).
 */
package net.minecraft.client.input;

public interface InputWithModifiers {
    /** GLFW modifier bits (shift, control, alt, ...). */
    int modifiers();
}
