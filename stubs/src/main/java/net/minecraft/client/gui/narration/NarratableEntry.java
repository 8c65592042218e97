/*
 * Stand-in for Minecraft's narratable GUI element (the game cannot be had here).
 */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
