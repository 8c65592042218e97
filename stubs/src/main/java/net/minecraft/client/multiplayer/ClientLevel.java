/*
 * Stand-in for Minecraft's client-side level (the game cannot be had here).
 */
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
