/*
 * Stand-in for Fabric Loader's client entrypoint type (the loader cannot be had here).
 */
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
