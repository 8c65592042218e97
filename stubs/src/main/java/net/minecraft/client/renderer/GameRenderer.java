/*
 * Stand-in for Minecraft's game renderer (the game cannot be had here). SKELETON.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;

public class GameRenderer {
    private final Lighting lighting = new Lighting();
    private RenderTarget mainRenderTarget;

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Lighting lighting() {
        return lighting;
    }
}
