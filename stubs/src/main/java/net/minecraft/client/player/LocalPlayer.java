/*
 * Stand-in for Minecraft's local player (the game cannot be had here).
 */
package net.minecraft.client.player;

import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public LocalPlayer() {
        super(0.6f, 1.8f);
    }
}
