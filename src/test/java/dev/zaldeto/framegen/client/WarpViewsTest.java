/*
 * Starts one client in @BeforeAll with a 120 fps target, a 10 fps real minimum, a 16-pixel warp
 * grid and still-camera skipping off. It then checks generated frames through
 * TestClient.generateOne and pixel reads. The tests share that client and the static
 * FrameGenConfig settings, so the debug test turns off each flag it sets before the next check.
 */
package dev.zaldeto.framegen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zaldeto.framegen.FrameGenConfig;
import dev.zaldeto.framegen.TestClient;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * What generated frames show: the previous frame passed through while the camera is still, the
 * debug views, and no generation under a shader pack in DISABLE mode. A client of its own, so that
 * these few generated frames come before the software renderer's slow warps price generation out.
 */
class WarpViewsTest {
    /**
     * The single client that every test in this class drives.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // skipWhenCameraStill=false is what lets the first test get a generated frame without
        // moving the camera.
        mc = TestClient.fabric("targetFps=120", "minRealFps=10", "warpGridStepPixels=16", "skipWhenCameraStill=false");
    }

    @Test
    void stillCameraStillGeneratesByPassingThePreviousFrame() {
        TestClient.runFor(120);
        assertTrue(TestClient.generateOne(false));
    }

    @Test
    void debugSettingsTintGeneratedFramesOrShowDepth() {
        FrameGenConfig.setDebugTint(true);
        assertTrue(TestClient.generateOne(true));
        int ground = TestClient.pixel(320, 330);
        // pixel gives 0xRRGGBB, so >> 16 is red and >> 8 & 0xFF is green; red above green on the
        // normally green ground shows the tint.
        assertTrue((ground >> 16) > (ground >> 8 & 0xFF), "tinted red: " + Integer.toHexString(ground));
        FrameGenConfig.setDebugTint(false);

        FrameGenConfig.setDebugDepth(true);
        assertTrue(TestClient.generateOne(true));
        // Depth 0 shows as pure red in the depth view. The point sits near the top of the frame,
        // where the sky is.
        assertEquals(0xFF0000, TestClient.pixel(400, 20), "the sky's depth of 0 shows red");
        FrameGenConfig.setDebugDepth(false);
        // With both flags off, the same ground pixel must show green above red again, so neither
        // debug view lingers.
        assertTrue(TestClient.generateOne(true));
        int real = TestClient.pixel(320, 330);
        assertTrue((real >> 16) < (real >> 8 & 0xFF), "green ground again: " + Integer.toHexString(real));
    }

    @Test
    void shaderPackSuppressesGenerationOnlyInDisableMode() throws Exception {
        // Shader state is read from the Iris config file in the client's game directory; writing
        // enableShaders=true there is all it takes to make a shader pack count as active.
        Path iris = mc.gameDirectory.toPath().resolve("config/iris.properties");
        Files.writeString(iris, "enableShaders=true\n");
        FrameGenConfig.setShaderMode(FrameGenConfig.ShaderMode.DISABLE);
        assertTrue(FrameGenRuntime.isSuppressedByShaders());
        // Holding W moves the player, so these frames would otherwise be candidates for
        // generation; none of the 60 may be synthesised.
        TestClient.hold(GLFW.GLFW_KEY_W, true);
        for (int i = 0; i < 60; i++) {
            mc.runFrame();
            assertFalse(FrameGenRuntime.isSynthesisedFrame());
        }
        // Switching to EXPERIMENTAL with the same file still present lifts the suppression at
        // once.
        FrameGenConfig.setShaderMode(FrameGenConfig.ShaderMode.EXPERIMENTAL);
        assertFalse(FrameGenRuntime.isSuppressedByShaders());
        assertTrue(TestClient.generateOne(true));
        Files.delete(iris);
    }
}
