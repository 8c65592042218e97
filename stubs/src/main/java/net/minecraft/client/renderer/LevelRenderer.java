/*
 * Stand-in for Minecraft's level renderer (the game cannot be had here). SKELETON.
 */
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class LevelRenderer {
    private final LevelRenderState levelRenderState = new LevelRenderState();

    public void renderLevel(DeltaTracker deltaTracker, CameraRenderState camera, Matrix4fc modelView,
                            Matrix4f projection, boolean consistentDepthRequired) {
    }
}
