/*
 * Checks that config/framegen.properties is read leniently, with each value clamped or defaulted,
 * and written back by flush(). One client starts on a settings file of mixed valid, out-of-range
 * and malformed lines. The test then changes values through the setters and reads the flushed file
 * from the game directory.
 */
package dev.zaldeto.framegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** config/framegen.properties: read leniently at start, clamped, written back by flush(). */
class ConfigTest {

    @Test
    void settingsAreReadLenientlyClampedAndWrittenBack() throws Exception {
        // java.util.Properties also takes ':' as a separator, so "targetFps:-5" is a second
        // targetFps line and overrides the earlier 1000.
        Minecraft mc = TestClient.fabric("enabled=yes", "targetFps=1000", "minRealFps=5",
                "disableWhileScreenOpen= FALSE ", "maxCameraJumpBlocks=100", "shaderMode=disable",
                "maxCameraTurnDegrees=1e1", "warpGridStepPixels=abc", "sharpness=-2", "targetFps:-5");
        // "yes" is neither true nor false, so enabled keeps its default of true.
        assertTrue(FrameGenConfig.enabled(), "anything but true or false keeps the default");
        assertEquals(FrameGenConfig.MATCH_MONITOR, FrameGenConfig.targetFps(), "the later line wins; negative follows the monitor");
        // 5 is below the floor, so it is raised to 10.
        assertEquals(10, FrameGenConfig.minRealFps());
        // " FALSE " is accepted despite its surrounding spaces and upper case.
        assertTrue(!FrameGenConfig.pauseWithScreen());
        assertEquals(64.0, FrameGenConfig.maxCameraJump());
        assertEquals(FrameGenConfig.ShaderMode.DISABLE, FrameGenConfig.shaderMode());
        // "1e1" parses as the double 10.0.
        assertEquals(10.0, FrameGenConfig.maxCameraTurn());
        // "abc" is not a number, so the default step of 3 stays.
        assertEquals(3, FrameGenConfig.gridStep());
        assertEquals(0.0, FrameGenConfig.sharpness());

        // The setters clamp as the file reader does: 1000 becomes 500, 20 becomes 30 and a grid
        // step of 0 becomes 1.
        FrameGenConfig.setTargetFps(1000);
        assertEquals(500, FrameGenConfig.targetFps());
        FrameGenConfig.setTargetFps(20);
        assertEquals(30, FrameGenConfig.targetFps());
        FrameGenConfig.setGridStep(0);
        assertEquals(1, FrameGenConfig.gridStep());
        FrameGenConfig.flush();
        String file = Files.readString(mc.gameDirectory.toPath().resolve("config/framegen.properties"));
        assertTrue(file.startsWith("#FrameGen settings."), file);
        // The flushed file holds the clamped values, writes shaderMode in upper case, and keeps
        // enabled=true from the lenient read.
        for (String line : new String[] {"targetFps=30", "minRealFps=10", "warpGridStepPixels=1", "shaderMode=DISABLE",
                "disableWhileScreenOpen=false", "enabled=true"}) {
            assertTrue(file.contains(line), line);
        }
    }
}
