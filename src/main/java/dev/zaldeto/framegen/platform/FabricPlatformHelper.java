/*
 * Supplies the Fabric loader's configuration directory through the PlatformHelper interface.
 */
package dev.zaldeto.framegen.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricPlatformHelper implements PlatformHelper {

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
