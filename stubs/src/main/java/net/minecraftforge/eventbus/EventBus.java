/*
 * Stand-in for Forge's event bus (Forge cannot be had here). A listener's event type is not kept
 * at run time, so the bus learns it: it offers each event type once, and a listener that throws a
 * ClassCastException on that first offer does not take the type and is not offered it again. A
 * later ClassCastException from a listener that took the type is rethrown.
 */
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private record Listener(Consumer<Event> consumer, Map<Class<?>, Boolean> takes) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener((Consumer<Event>) listener, new ConcurrentHashMap<>()));
    }

    @Override
    public void post(Event event) {
        for (Listener listener : listeners) {
            Boolean takes = listener.takes().get(event.getClass());
            if (takes == Boolean.FALSE) {
                continue;
            }
            try {
                listener.consumer().accept(event);
                listener.takes().put(event.getClass(), true);
            } catch (ClassCastException e) {
                if (takes != null) {
                    throw e;
                }
                listener.takes().put(event.getClass(), false);
            }
        }
    }
}
