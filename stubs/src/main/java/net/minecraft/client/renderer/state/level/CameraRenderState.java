/*
 * Stand-in for Minecraft's per-frame camera state (the game cannot be had here).
 */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    /** Yaw and pitch in degrees. */
    public float yRot;
    public float xRot;
    public final Matrix4f projectionMatrix = new Matrix4f();
    /** Distance of the far clip plane. */
    public float depthFar;
    public boolean isPanoramicMode;
}
