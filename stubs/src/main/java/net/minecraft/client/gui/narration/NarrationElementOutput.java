/*
 * Stand-in for Minecraft's narration sink (the game cannot be had here).
 */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
