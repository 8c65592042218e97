/*
 * Stand-in for Minecraft's OpenGL texture (the game cannot be had here): owns one GL texture name.
 */
package com.mojang.renderpearl.backend.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

public class GlTexture extends GpuTexture {
    private final int id;
    private boolean closed;

    public GlTexture(int id, int width, int height) {
        super(width, height);
        this.id = id;
    }

    public int glId() {
        return id;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            GlStateManager._deleteTexture(id);
        }
    }
}
