/*
 * Stand-in for Minecraft's in-game HUD (the game cannot be had here): the overlay message shown
 * above the hotbar for a few seconds.
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    private Component overlayMessage;
    private long overlayMessageUntil;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.overlayMessageUntil = System.nanoTime() + 3_000_000_000L;
    }

    /** The overlay message while it is shown, else null. */
    public Component overlayMessage() {
        return overlayMessage != null && System.nanoTime() < overlayMessageUntil ? overlayMessage : null;
    }
}
