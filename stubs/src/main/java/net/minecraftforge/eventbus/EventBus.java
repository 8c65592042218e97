/*
 * Stand-in for Forge's event bus (Forge cannot be had here). A listener's event type is not kept
 * at run time, so the bus learns it: it offers each event, and a listener whose type cast fails
 * before its body runs does not take that event type and is not offered it again.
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
                if (takes != null || !thrownByTypeCast(e, listener.consumer())) {
                    throw e;
                }
                listener.takes().put(event.getClass(), false);
            }
        }
    }

    /**
     * Whether the cast failed in the listener's own bridge: lambda frames are hidden, so the
     * top frame is this bus; a listener class shows its synthetic accept(Object).
     */
    private static boolean thrownByTypeCast(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return false;
        }
        StackTraceElement top = trace[0];
        return top.getClassName().equals(EventBus.class.getName())
                || top.getClassName().equals(consumer.getClass().getName()) && top.getMethodName().equals("accept");
    }
}
