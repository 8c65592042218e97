/*
 * Forge entry point that sets up the mod only on the client: it loads the config, then wires
 * ClientEvents handlers to both event buses. A dedicated server logs a message and returns before
 * any of that runs.
 */
package dev.zaldeto.framegen;

import dev.zaldeto.framegen.client.ClientEvents;
import dev.zaldeto.framegen.client.GlDiag;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("framegen")
public final class FrameGenForge {

    public FrameGenForge() {
        if (!FMLEnvironment.dist.isClient()) {
            FrameGen.LOGGER.info("FrameGen: dedicated server, nothing to do");
            return;
        }

        FrameGenConfig.load();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Key-mapping registration is a mod-lifecycle event, so it goes on the mod bus, while the
        // tick, level-unload, screen-init, HUD and shutdown handlers go on the game bus.
        modBus.addListener(ClientEvents::onRegisterKeyMappings);

        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onLevelUnload);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onScreenInitPost);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onRenderGuiPost);
        MinecraftForge.EVENT_BUS.addListener(ClientEvents::onGameShuttingDown);
        GlDiag.rearm();

        FrameGen.LOGGER.info("FrameGen loaded");
    }
}
