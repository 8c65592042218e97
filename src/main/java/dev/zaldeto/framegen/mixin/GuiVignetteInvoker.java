/*
 * Declares a Mixin invoker so other code can call class_329's method_1735 through an interface
 * method.
 */
package dev.zaldeto.framegen.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin makes class_329 implement this interface at load time, so callers cast a class_329
 * instance to it to reach method_1735.
 */
@Mixin(class_329.class)
public interface GuiVignetteInvoker {
    // Exposes the HUD's vignette rendering method
    @Invoker("method_1735")
    void framegen$renderVignette(class_332 context, class_1297 entity);
}
