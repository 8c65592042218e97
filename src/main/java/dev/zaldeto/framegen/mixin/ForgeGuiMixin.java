/*
 * Caches the HUD drawn by ForgeGui.render on real frames and replays it on synthesised frames. The
 * head hook either composites a reusable cache and cancels the render, or starts a capture; the
 * return hook then ends that capture and composites it.
 */
package dev.zaldeto.framegen.mixin;

import dev.zaldeto.framegen.client.ClientEvents;
import dev.zaldeto.framegen.client.FrameGenRuntime;
import dev.zaldeto.framegen.client.HudCache;
import dev.zaldeto.framegen.client.HudOverlays;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ForgeGui.class)
public abstract class ForgeGuiMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void framegen$hudCacheBegin(final GuiGraphics guiGraphics, final float partialTick, final CallbackInfo callbackInfo) {
        // On synthesised frames, draw the cached HUD instead of rendering it again
        if (FrameGenRuntime.isSynthesisedFrame() && HudCache.canReuse()) {
            // The cast through Object is needed because this mixin class is not statically a Gui.
            HudOverlays.drawVignette((Gui) (Object) this, guiGraphics);
            HudCache.composite();
            callbackInfo.cancel();
            return;
        }
        HudCache.beginCapture();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void framegen$hudCacheEnd(final GuiGraphics guiGraphics, final float partialTick, final CallbackInfo callbackInfo) {
        // Reached only when the head hook did not cancel, so reused frames skip this overlay.
        ClientEvents.drawOverlay(guiGraphics);

        if (!HudCache.isCapturing()) return;

        // Flush pending draws so they end up in the capture
        guiGraphics.m_280262_();
        HudCache.endCapture();
        // Same vignette-then-cache order as the reuse path, keeping both frame kinds alike.
        HudOverlays.drawVignette((Gui) (Object) this, guiGraphics);
        HudCache.composite();
    }
}
