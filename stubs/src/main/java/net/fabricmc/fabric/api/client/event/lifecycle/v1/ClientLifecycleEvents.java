/*
 * Stand-in for Fabric API's client lifecycle events (Fabric API cannot be had here).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    /** Fired once while the client shuts down, with the GL context still current. */
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> {
        for (ClientStopping listener : listeners) {
            listener.onClientStopping(client);
        }
    });

    private ClientLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
