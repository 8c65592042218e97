/*
 * Caches the HUD drawn by Gui.render through HudCache. When FrameGenRuntime.isSynthesisedFrame()
 * and HudCache.canReuse() both return true, vanilla HUD drawing is cancelled, and only camera
 * overlays are drawn before the cached result is composited. Otherwise capture begins at the head,
 * and the return hook ends it, draws the overlays and composites, so the overlays never enter the
 * cache.
 */
package dev.zaldeto.framegen.mixin;

import dev.zaldeto.framegen.client.FrameGenRuntime;
import dev.zaldeto.framegen.client.HudCache;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {
  /**
   * Gives access to Gui's renderCameraOverlays so the overlays can be drawn apart from the cached
   * HUD.
   */
  @Invoker("renderCameraOverlays")
  abstract void framegen$renderCameraOverlays(GuiGraphics graphics, DeltaTracker deltaTracker);

  @Inject(method = "render", at = @At("HEAD"), cancellable = true)
  private void framegen$hudCacheBegin(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
    if (FrameGenRuntime.isSynthesisedFrame() && HudCache.canReuse()) {
      this.framegen$drawCameraOverlays(graphics, deltaTracker);
      HudCache.composite();
      // Cancelling at the head also skips the return hook for this frame, so nothing is captured.
      ci.cancel();
      return;
    }
    HudCache.beginCapture();
  }

  @Inject(method = "render", at = @At("RETURN"))
  private void framegen$hudCacheEnd(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
    // Guard against a return reached without beginCapture() having run first.
    if (!HudCache.isCapturing()) {
      return;
    }
    // Flushing submits batched draws while capture is still active, so they land in the cache.
    graphics.flush();
    HudCache.endCapture();
    this.framegen$drawCameraOverlays(graphics, deltaTracker);
    HudCache.composite();
  }

  private void framegen$drawCameraOverlays(GuiGraphics graphics, DeltaTracker deltaTracker) {
    // Any Throwable from drawing or flushing is caught, so compositing still happens afterwards.
    try {
      this.framegen$renderCameraOverlays(graphics, deltaTracker);
      graphics.flush();
    } catch (Throwable ignored) {
    }
  }
}
