/*
 * Stand-in for Minecraft's key event (the game cannot be had here): a GLFW key press.
 */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
