/*
 * Checks that the tests run in the launch's transforming class loader and that the mod's mixins
 * are applied there.
 */
package dev.zaldeto.framegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;

import java.util.Arrays;

import net.minecraft.client.renderer.LevelRenderer;

import org.junit.jupiter.api.Test;

/** Tests run in the launch's transforming loader, where the mod's mixins are applied. */
class LaunchTest {
    @Test
    void mixinsAreAppliedInTheTestLoader() {
        assertEquals("framegen-transforming", getClass().getClassLoader().getName());
        for (Class<?> target : new Class<?>[] {LevelRenderer.class, Window.class}) {
            assertEquals(getClass().getClassLoader(), target.getClassLoader());
            // Applied handlers appear as declared methods whose names contain "framegen$".
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("framegen$")),
                    target + " has no FrameGen handler");
        }
    }
}
