/*
 * Stand-in for Forge's per-mod loading context (Forge cannot be had here): while FML constructs a
 * mod, get() answers that mod's context and its mod event bus.
 */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** Makes a fresh context the current one, for the mod about to be constructed. */
    public static FMLJavaModLoadingContext begin() {
        current = new FMLJavaModLoadingContext();
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
