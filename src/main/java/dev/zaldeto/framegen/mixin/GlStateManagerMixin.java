/*
 * While HudCache.isCapturing() is true, intercepts GlStateManager's blend and colour-mask calls at
 * their head. Alpha blend factors become ONE and ONE_MINUS_SRC_ALPHA, alpha writes are forced on,
 * and the single-pair blend call is rerouted through the separate form. Outside a capture, every
 * argument passes through unchanged.
 */
package dev.zaldeto.framegen.mixin;

import com.mojang.blaze3d.platform.GlStateManager;

import dev.zaldeto.framegen.client.HudCache;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites blend and colour-mask state for {@link HudCache}'s capture while it redirects the HUD's
 * colour output.
 *
 * <p>The capture layer's alpha is read back and composited, so every draw into it must write alpha
 * and accumulate it with source-over.
 */
@Mixin(GlStateManager.class)
public class GlStateManagerMixin {

    /**
     * In this static method, index 2 is the third argument, the source alpha factor.
     */
    @ModifyVariable(method = "_blendFuncSeparate(IIII)V", at = @At("HEAD"), argsOnly = true, index = 2)
    private static int framegen$forceSrcAlpha(int srcAlpha) {
        return HudCache.isCapturing() ? GL11.GL_ONE : srcAlpha;
    }

    /**
     * With ONE and ONE_MINUS_SRC_ALPHA, alpha accumulates as a + b(1 - a): two draws at alpha 0.5
     * give 0.75.
     */
    @ModifyVariable(method = "_blendFuncSeparate(IIII)V", at = @At("HEAD"), argsOnly = true, index = 3)
    private static int framegen$forceDstAlpha(int dstAlpha) {
        return HudCache.isCapturing() ? GL11.GL_ONE_MINUS_SRC_ALPHA : dstAlpha;
    }

    // The capture needs alpha written, or the composite would treat drawn pixels as transparent.
    @ModifyVariable(method = "_colorMask(ZZZZ)V", at = @At("HEAD"), argsOnly = true, index = 3)
    private static boolean framegen$forceAlphaWrite(boolean writeAlpha) {
        // Only alpha is forced on; the colour channels keep the caller's mask.
        return HudCache.isCapturing() || writeAlpha;
    }

    @Inject(method = "_blendFunc(II)V", at = @At("HEAD"), cancellable = true)
    private static void framegen$splitBlendFunc(int srcFactor, int dstFactor, CallbackInfo ci) {
        if (!HudCache.isCapturing()) return;
        // The caller's colour factors are kept and only the alpha pair is replaced; the call
        // passes through the overrides above, which yield the same alpha values.
        GlStateManager._blendFuncSeparate(srcFactor, dstFactor, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Cancelling stops the original from setting both colour and alpha to the caller's pair.
        ci.cancel();
    }
}
