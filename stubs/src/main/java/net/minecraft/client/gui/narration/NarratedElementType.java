/*
 * Stand-in for Minecraft's narration element kinds (the game cannot be had here).
 */
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    USAGE
}
