/*
 * Stand-in for FML's game-side start (Forge cannot be had here), run inside the transforming class
 * loader. On the client dist: creates the client, constructs the mod in a fresh loading context,
 * posts RegisterKeyMappingsEvent on its mod bus, then runs the client until its window closes. On
 * the dedicated server: no client; the mod is constructed and the run ends.
 */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class FMLClientBoot {
    private FMLClientBoot() {
    }

    public static void start(Path gameDir, String dist, String modClass) throws ReflectiveOperationException {
        Minecraft minecraft = init(gameDir, dist, modClass);
        if (minecraft != null) {
            minecraft.run();
        }
    }

    /** Sets the dist, creates the client on the client dist and constructs the mod; null on a server. */
    public static Minecraft init(Path gameDir, String dist, String modClass) throws ReflectiveOperationException {
        FMLEnvironment.dist = Dist.valueOf(dist.toUpperCase(Locale.ROOT));
        FMLPaths.loadAbsolutePaths(gameDir);
        Minecraft minecraft = FMLEnvironment.dist.isClient() ? new Minecraft(gameDir.toFile()) : null;
        FMLJavaModLoadingContext.begin();
        Class.forName(modClass).getDeclaredConstructor().newInstance();
        if (minecraft != null) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent());
        }
        return minecraft;
    }
}
