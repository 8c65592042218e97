/*
 * Stand-in for Minecraft's entity (the game cannot be had here): a position, a box of its size,
 * a view direction and the entity it rides.
 */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final float width;
    private final float height;
    private Vec3 position = Vec3.ZERO;
    private Entity vehicle;
    private float yRot;
    private float xRot;

    public Entity(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + height, position.z + half);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void startRiding(Entity vehicle) {
        // This only records the vehicle; Minecraft's startRiding also checks the pair and adds
        // this entity to the vehicle's passengers.
        this.vehicle = vehicle;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0f, Math.min(90.0f, xRot));
    }
}
