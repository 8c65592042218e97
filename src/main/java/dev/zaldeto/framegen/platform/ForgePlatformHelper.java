/*
 * Gives shared code Forge's config directory through the PlatformHelper interface.
 */
package dev.zaldeto.framegen.platform;

import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgePlatformHelper implements PlatformHelper {
    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }
}
