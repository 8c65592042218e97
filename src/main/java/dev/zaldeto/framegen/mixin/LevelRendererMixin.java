package dev.zaldeto.framegen.mixin;

import dev.zaldeto.framegen.FrameGen;
import dev.zaldeto.framegen.FrameGenConfig;
import dev.zaldeto.framegen.client.FrameGenRuntime;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 1500)
public abstract class LevelRendererMixin {
  @Invoker("compileSections")
  abstract void framegen$compileSections(Camera camera);

  @Inject(method = "renderLevel", at = @At("HEAD"), cancellable = true)
  private void framegen$maybeSynthesise(DeltaTracker deltaTracker, boolean renderOutline, Camera camera,
                                        GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f viewMatrix,
                                        Matrix4f projectionMatrix, CallbackInfo ci) {
    if (!FrameGenRuntime.tryGenerateFrame(camera, viewMatrix, projectionMatrix)) {
      return;
    }
    if (FrameGenConfig.keepChunkStreaming() && !FrameGenRuntime.isChunkStreamingBroken()) {
      try {
        this.framegen$compileSections(camera);
      } catch (Throwable t) {
        FrameGenRuntime.markChunkStreamingBroken();
        FrameGen.LOGGER.error("FrameGen: chunk streaming on generated frames failed, disabling it", t);
      }
    }
    ci.cancel();
  }

  @Inject(method = "renderLevel", at = @At("TAIL"))
  private void framegen$captureHistory(DeltaTracker deltaTracker, boolean renderOutline, Camera camera,
                                       GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f viewMatrix,
                                       Matrix4f projectionMatrix, CallbackInfo ci) {
    FrameGenRuntime.captureFrame(camera, viewMatrix, projectionMatrix);
  }
}
