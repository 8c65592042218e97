/*
 * Calls FrameGenRuntime.beforePresent() at the head of Window.updateDisplay, before any of its own
 * code runs, once for each call.
 */
package dev.zaldeto.framegen.mixin;

import com.mojang.blaze3d.platform.Window;

import dev.zaldeto.framegen.client.FrameGenRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Window.class)
public class WindowMixin {
  @Inject(method = "updateDisplay", at = @At("HEAD"))
  private void framegen$beforePresent(CallbackInfo ci) {
    FrameGenRuntime.beforePresent();
  }
}
