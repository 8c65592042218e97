/*
 * Stand-in for Minecraft's window (the game cannot be had here). SKELETON: filled in by the
 * stand-in client.
 */
package com.mojang.blaze3d.platform;

public class Window {
    public VideoMode getActiveVideoMode() {
        return null;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }

    public void updateDisplay() {
    }
}
