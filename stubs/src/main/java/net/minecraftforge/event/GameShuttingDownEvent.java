/*
 * Stand-in for Forge's game shutdown event (Forge cannot be had here).
 */
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the game bus as the game shuts down. */
public class GameShuttingDownEvent extends Event {
}
