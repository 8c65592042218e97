/*
 * Stand-in for Minecraft's local player (the game cannot be had here): walks on flat ground, each
 * client tick, in the direction it faces, and remembers where it stood the tick before so the camera
 * can be placed between the two.
 */
package net.minecraft.client.player;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Entity {
    public static final float EYE_HEIGHT = 1.62f;
    /** Walking speed in blocks per tick (4.3 blocks per second). */
    private static final double WALK_PER_TICK = 4.3 / 20.0;

    private Vec3 oldPosition = Vec3.ZERO;

    public LocalPlayer() {
        super(0.6f, 1.8f);
    }

    /** Places the player, with no movement to interpolate. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        oldPosition = position();
    }

    /**
     * One client tick of walking: forward (+1 forward, -1 back) and strafe (+1 right, -1 left)
     * relative to the yaw; yaw 0 faces +z.
     */
    public void tick(float forward, float strafe) {
        oldPosition = position();
        double length = Math.sqrt(forward * forward + strafe * strafe);
        if (length == 0) {
            return;
        }
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        double step = WALK_PER_TICK / length;
        double dx = (-sin * forward - cos * strafe) * step;
        double dz = (cos * forward - sin * strafe) * step;
        Vec3 now = position();
        setPos(now.x + dx, now.y, now.z + dz);
    }

    /** The position between the last two ticks, partialTick 0 being the older one. */
    public Vec3 getPosition(float partialTick) {
        Vec3 now = position();
        return new Vec3(Mth.lerp(partialTick, oldPosition.x, now.x), Mth.lerp(partialTick, oldPosition.y, now.y),
                Mth.lerp(partialTick, oldPosition.z, now.z));
    }
}
