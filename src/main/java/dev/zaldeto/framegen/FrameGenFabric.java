/*
 * Runs once at client start: it loads FrameGen's configuration first, then registers the client
 * event hooks, then logs that loading finished.
 */
package dev.zaldeto.framegen;

import dev.zaldeto.framegen.client.ClientEvents;

import net.fabricmc.api.ClientModInitializer;

/** Fabric client entry point. */
public final class FrameGenFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FrameGenConfig.load();
        ClientEvents.register();
        FrameGen.LOGGER.info("FrameGen loaded");
    }
}
