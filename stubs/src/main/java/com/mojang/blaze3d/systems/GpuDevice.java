/*
 * Stand-in for Minecraft's GPU device (the game cannot be had here): only its device facts.
 */
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    private final DeviceInfo deviceInfo;

    public GpuDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static final class DeviceInfo {
        private final boolean zZeroToOne;

        public DeviceInfo(boolean zZeroToOne) {
            this.zZeroToOne = zZeroToOne;
        }

        /** Whether clip-space depth runs 0..1 (glClipControl) rather than -1..1. */
        public boolean isZZeroToOne() {
            return zZeroToOne;
        }
    }
}
