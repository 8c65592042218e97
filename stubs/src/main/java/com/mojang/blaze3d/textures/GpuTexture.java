/*
 * Stand-in for Minecraft's backend-neutral texture handle (the game cannot be had here).
 */
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    private final int width;
    private final int height;

    protected GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
