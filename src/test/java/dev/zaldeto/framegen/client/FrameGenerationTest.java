package dev.zaldeto.framegen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zaldeto.framegen.FrameGenConfig;
import dev.zaldeto.framegen.TestClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * Frame generation in the stand-in client on this machine's OpenGL. A software renderer warps
 * slowly, so the real-frame floor and the warp grid are loosened in the settings file.
 */
class FrameGenerationTest {
    private static Minecraft mc;
    private static String walkLog;

    @BeforeAll
    static void walkWithAHighTarget() throws Exception {
        walkLog = TestClient.log(() -> {
            mc = TestClient.fabric("targetFps=120", "minRealFps=10", "warpGridStepPixels=16",
                    "skipWhenCameraStill=false", "logGlDiagnostics=true");
            TestClient.hold(GLFW.GLFW_KEY_W, true);
            TestClient.runFor(2500);
        });
        TestClient.hold(GLFW.GLFW_KEY_W, false);
    }

    /** Runs frames, walking, until one is generated. */
    private static void untilGenerated() {
        TestClient.hold(GLFW.GLFW_KEY_W, true);
        for (int i = 0; i == 0 || i < 500 && !FrameGenRuntime.isSynthesisedFrame(); i++) {
            mc.runFrame();
        }
        TestClient.hold(GLFW.GLFW_KEY_W, false);
        assertTrue(FrameGenRuntime.isSynthesisedFrame(), "no frame was generated");
    }

    @Test
    void walkingWithAHighTargetGeneratesFramesAndCountsThem() {
        assertTrue(FrameGenRuntime.getGeneratedFps() > 0, "generated " + FrameGenRuntime.getGeneratedFps());
        assertTrue(FrameGenRuntime.getRealFps() > 0);
        assertEquals(120, FrameGenRuntime.getPacedTarget());
        boolean marked = false;
        for (int age = 0; age < FrameTimeline.size(); age++) {
            marked |= FrameTimeline.isGenerated(age);
        }
        assertTrue(marked, "the timeline marks generated frames");
    }

    @Test
    void stillCameraStillGeneratesByPassingThePreviousFrame() {
        TestClient.runFor(2200);
        assertTrue(FrameGenRuntime.getGeneratedFps() > 0);
    }

    @Test
    void debugSettingsTintGeneratedFramesOrShowDepth() {
        FrameGenConfig.setDebugTint(true);
        untilGenerated();
        int ground = TestClient.pixel(320, 330);
        assertTrue((ground >> 16) > (ground >> 8 & 0xFF), "tinted red: " + Integer.toHexString(ground));
        FrameGenConfig.setDebugTint(false);

        FrameGenConfig.setDebugDepth(true);
        untilGenerated();
        assertEquals(0xFF0000, TestClient.pixel(400, 20), "the sky's depth of 0 shows red");
        FrameGenConfig.setDebugDepth(false);
        untilGenerated();
        int real = TestClient.pixel(320, 330);
        assertTrue((real >> 16) < (real >> 8 & 0xFF), "green ground again: " + Integer.toHexString(real));
    }

    @Test
    void shaderPackSuppressesGenerationOnlyInDisableMode() throws Exception {
        Path iris = mc.gameDirectory.toPath().resolve("config/iris.properties");
        Files.writeString(iris, "enableShaders=true\n");
        FrameGenConfig.setShaderMode(FrameGenConfig.ShaderMode.DISABLE);
        assertTrue(FrameGenRuntime.isSuppressedByShaders());
        TestClient.hold(GLFW.GLFW_KEY_W, true);
        for (int i = 0; i < 60; i++) {
            mc.runFrame();
            assertFalse(FrameGenRuntime.isSynthesisedFrame());
        }
        FrameGenConfig.setShaderMode(FrameGenConfig.ShaderMode.EXPERIMENTAL);
        assertFalse(FrameGenRuntime.isSuppressedByShaders());
        untilGenerated();
        Files.delete(iris);
    }

    @Test
    void diagnosticsLogFiveFramesOfGlState() {
        assertTrue(walkLog.contains("[FrameGen diag] GL_VENDOR="), walkLog);
        assertTrue(walkLog.contains("[FrameGen diag] warp/grid:"));
        assertTrue(walkLog.contains("[FrameGen diag] recording finished"));
        String after = walkLog.substring(walkLog.indexOf("recording finished"));
        assertFalse(after.contains("[FrameGen diag] warp/"), "nothing logged after the fifth frame");
    }

    @Test
    void clientStoppingReleasesTheHistoryTextures() {
        Matcher ids = Pattern.compile("colorTex=(\\d+) depthTex=(\\d+)").matcher(walkLog);
        assertTrue(ids.find());
        int color = Integer.parseInt(ids.group(1));
        int depth = Integer.parseInt(ids.group(2));
        assertTrue(GL11.glIsTexture(color) && GL11.glIsTexture(depth));
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        assertFalse(GL11.glIsTexture(color) || GL11.glIsTexture(depth));
    }

    @Test
    void programFailuresNameTheProgramAndCarryTheLog() {
        String vertex = "#version 150 core\nout vec2 vUv;\nvoid main() { vUv = vec2(0.0); gl_Position = vec4(0.0); }\n";
        RuntimeException compile = assertThrows(RuntimeException.class,
                () -> GlProgram.compile("framegen:broken", vertex, "#version 150 core\nvoid main() { nope }\n"));
        assertTrue(compile.getMessage().contains("framegen:broken") && compile.getMessage().contains("fragment"));
        RuntimeException link = assertThrows(RuntimeException.class, () -> GlProgram.compile("framegen:unlinked", vertex,
                "#version 150 core\nout vec4 outColor;\n", "outColor"));
        assertTrue(link.getMessage().contains("framegen:unlinked") && link.getMessage().contains("link"));
    }
}
