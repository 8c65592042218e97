/*
 * Stand-in for Fabric Loader's public face (the loader cannot be had here): the game directory the
 * launch was given, and its config folder.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Set by the launch before any mod is initialised. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
