/*
 * Stand-in for a mod loader's Mixin service bootstrap (no loader can be had here): names the
 * service Mixin should use; there is nothing to prepare.
 */
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "FrameGen stand-in launch";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
