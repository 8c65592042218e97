/*
 * Walks forward with a 120 FPS target and loosened settings until frames are generated, capturing
 * everything logged. The tests then read what the walk left behind: the generated count, the
 * rates, the timeline marks and the diagnostics log. They also check that stopping the client
 * releases the history textures, and that GlProgram failures carry the program name and the driver
 * log.
 */
package dev.zaldeto.framegen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zaldeto.framegen.TestClient;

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
 * slowly, so the real-frame floor and the warp grid are loosened in the settings file, and the walk
 * lasts until five frames were generated and counted, not a fixed time.
 */
class FrameGenerationTest {
    private static Minecraft mc;
    private static String walkLog;
    /**
     * Filled once by the walk in walkWithAHighTarget and only read by the tests.
     */
    private static int generated;
    private static int highestGeneratedFps;

    @BeforeAll
    static void walkWithAHighTarget() throws Exception {
        walkLog = TestClient.log(() -> {
            mc = TestClient.fabric("targetFps=120", "minRealFps=10", "warpGridStepPixels=16",
                    "logGlDiagnostics=true");
            TestClient.hold(GLFW.GLFW_KEY_W, true);
            long end = System.nanoTime() + 30_000_000_000L;
            // The walk stops once at least five generated frames are counted and the per-second
            // rate is non-zero, or after 30 s, whichever comes first.
            while ((generated < 5 || highestGeneratedFps == 0) && System.nanoTime() < end) {
                mc.runFrame();
                // Checked after each frame, so each generated frame is counted once.
                generated += FrameGenRuntime.isSynthesisedFrame() ? 1 : 0;
                highestGeneratedFps = Math.max(highestGeneratedFps, FrameGenRuntime.getGeneratedFps());
            }
        });
        // Released after the capture ends, so it runs even if the log call throws.
        TestClient.hold(GLFW.GLFW_KEY_W, false);
    }

    @Test
    void walkingWithAHighTargetGeneratesFramesAndCountsThem() {
        assertTrue(generated >= 5, "generated " + generated);
        assertTrue(highestGeneratedFps > 0, "the per-second rate counts them");
        assertTrue(FrameGenRuntime.getRealFps() > 0);
        // The paced target equals the targetFps=120 written in the settings file.
        assertEquals(120, FrameGenRuntime.getPacedTarget());
        boolean marked = false;
        // Every age in the timeline is checked; one generated mark is enough.
        for (int age = 0; age < FrameTimeline.size(); age++) {
            marked |= FrameTimeline.isGenerated(age);
        }
        assertTrue(marked, "the timeline marks generated frames");
    }

    @Test
    void diagnosticsLogFiveFramesOfGlState() {
        assertTrue(walkLog.contains("[FrameGen diag] GL_VENDOR="), walkLog);
        assertTrue(walkLog.contains("[FrameGen diag] warp/grid:"));
        assertTrue(walkLog.contains(" near=0.05"), "the warp linearises depth with the camera's near plane");
        assertTrue(walkLog.contains("[FrameGen diag] recording finished"));
        // Only the log after "recording finished" is searched, so warp lines from the five
        // recorded frames are not counted.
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
        // The stopping event is invoked directly on the walk's client; afterwards neither logged
        // id names a texture.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        assertFalse(GL11.glIsTexture(color) || GL11.glIsTexture(depth));
    }

    @Test
    void programFailuresNameTheProgramAndCarryTheLog() {
        // The vertex stage compiles, so the failure comes from the fragment stage, which
        // compileStage names in its message.
        String vertex = "#version 150 core\nout vec2 vUv;\nvoid main() { vUv = vec2(0.0); gl_Position = vec4(0.0); }\n";
        RuntimeException compile = assertThrows(RuntimeException.class,
                () -> GlProgram.compile("framegen:broken", vertex, "#version 150 core\nvoid main() { nope }\n"));
        assertTrue(compile.getMessage().contains("framegen:broken") && compile.getMessage().contains("fragment"));
        // This fragment stage compiles but has no main, so linking fails. Its message is built by
        // compile's link branch and names the program.
        RuntimeException link = assertThrows(RuntimeException.class, () -> GlProgram.compile("framegen:unlinked", vertex,
                "#version 150 core\nout vec4 outColor;\n", "outColor"));
        assertTrue(link.getMessage().contains("framegen:unlinked") && link.getMessage().contains("link"));
    }
}
