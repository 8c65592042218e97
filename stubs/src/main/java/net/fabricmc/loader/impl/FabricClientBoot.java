/*
 * Stand-in for Fabric Loader's game-side start (the loader cannot be had here), run inside the
 * transforming class loader: sets the game directory, creates the client, initialises each client
 * entrypoint, then runs the client until its window closes.
 */
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class FabricClientBoot {
    private FabricClientBoot() {
    }

    public static void start(Path gameDir, List<String> clientEntrypoints) throws ReflectiveOperationException {
        init(gameDir, clientEntrypoints).run();
    }

    /** Creates the client and initialises the client entrypoints, without running it. */
    public static Minecraft init(Path gameDir, List<String> clientEntrypoints) throws ReflectiveOperationException {
        FabricLoader.getInstance().setGameDir(gameDir);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        return minecraft;
    }
}
