/*
 * Wraps LevelRenderer.renderLevel so FrameGenRuntime can replace a world render or record one. At
 * the head, the camera, both matrices, the renderer's levelRenderState and the depth flag go to
 * tryGenerateFrame. If it returns true, the vanilla render is cancelled. Otherwise the frame
 * renders normally, and the tail hook passes its camera and matrices to captureFrame.
 */
package dev.zaldeto.framegen.mixin;

import dev.zaldeto.framegen.client.FrameGenRuntime;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 1500)
public abstract class LevelRendererMixin {
  /**
   * Shadowed so tryGenerateFrame can read the renderer's current level state.
   */
  @Shadow @Final private LevelRenderState levelRenderState;

  @Inject(method = "renderLevel", at = @At("HEAD"), cancellable = true)
  private void framegen$maybeSynthesise(DeltaTracker deltaTracker, CameraRenderState camera, Matrix4fc modelView,
                                        Matrix4f projection, boolean consistentDepthRequired, CallbackInfo ci) {
    if (!FrameGenRuntime.tryGenerateFrame(camera, modelView, projection, this.levelRenderState, consistentDepthRequired)) {
      return;
    }
    // Returning early here also skips the TAIL hook, so a generated frame is never passed to
    // captureFrame.
    ci.cancel();
  }

  @Inject(method = "renderLevel", at = @At("TAIL"))
  private void framegen$captureHistory(DeltaTracker deltaTracker, CameraRenderState camera, Matrix4fc modelView,
                                       Matrix4f projection, boolean consistentDepthRequired, CallbackInfo ci) {
    FrameGenRuntime.captureFrame(camera, modelView, projection);
  }
}
