/*
 * Stand-in for Forge's event base (Forge cannot be had here).
 */
package net.minecraftforge.eventbus.api;

public class Event {
}
