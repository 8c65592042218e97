/*
 * Stand-in for Minecraft's mouse button event (the game cannot be had here): a GLFW button at a
 * position in GUI pixels.
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
