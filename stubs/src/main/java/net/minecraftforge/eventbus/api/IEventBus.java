/*
 * Stand-in for Forge's event bus interface (Forge cannot be had here).
 */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener that receives the events of the type it takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener that takes its type. */
    void post(Event event);
}
