/*
 * Stand-in for Minecraft's frame timing (the game cannot be had here): how far the frame lies
 * between two client ticks.
 */
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
