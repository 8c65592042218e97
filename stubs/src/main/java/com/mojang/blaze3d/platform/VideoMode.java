/*
 * Stand-in for Minecraft's monitor video mode (the game cannot be had here), read from GLFW.
 */
package com.mojang.blaze3d.platform;

public final class VideoMode {
    private final int width;
    private final int height;
    private final int refreshRate;

    public VideoMode(int width, int height, int refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRefreshRate() {
        return refreshRate;
    }
}
