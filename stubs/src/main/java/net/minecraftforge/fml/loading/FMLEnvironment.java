/*
 * Stand-in for Forge's launch environment (Forge cannot be had here): the physical side, set by
 * the launch before mods are constructed.
 */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
