/*
 * Stand-in for Minecraft's render system entry point (the game cannot be had here). The stand-in
 * device draws with OpenGL's default -1..1 clip depth, so it reports no zero-to-one depth.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice(new GpuDevice.DeviceInfo(false));

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
