/*
 * Starts the mod as Forge does, on a dedicated server and on a client. On the server the start
 * only logs, registers no keys and returns no client. On the client, the test follows the Forge
 * handlers through key presses, the HUD, the Video Settings button, level reload and shutdown. The
 * history texture ids logged by the diagnostics are then checked before and after the shutdown
 * event.
 */
package dev.zaldeto.framegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zaldeto.framegen.client.ClientEvents;
import dev.zaldeto.framegen.client.FrameGenRuntime;
import dev.zaldeto.framegen.client.FrameGenScreen;
import dev.zaldeto.framegen.client.NeonButton;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** The mod as Forge starts it: only logs on a dedicated server, wires its handlers on the client. */
class ForgeStartTest {

    @Test
    void dedicatedServerOnlyLogs() throws Exception {
        // The key count before the start lets the test prove the server start registers none.
        int keys = KeyMapping.registered().size();
        String log = TestClient.log(() -> assertNull(TestClient.forge("dedicated_server")));
        assertTrue(log.contains("FrameGen: dedicated server, nothing to do"), log);
        assertFalse(log.contains("FrameGen loaded"));
        assertEquals(keys, KeyMapping.registered().size());
    }

    @Test
    void clientStartWiresTheForgeHandlers() throws Exception {
        Minecraft[] started = new Minecraft[1];
        // logGlDiagnostics=true makes the start log the history texture ids; the regex below
        // captures them.
        String log = TestClient.log(() -> started[0] = TestClient.forge("client", "logGlDiagnostics=true"));
        Minecraft mc = started[0];
        Matcher ids = Pattern.compile("\\[FrameGen diag\\] history .* colorTex=(\\d+) depthTex=(\\d+)").matcher(log);
        assertTrue(ids.find(), "the diagnostics are armed: " + log);
        assertTrue(KeyMapping.registered().containsAll(List.of(ClientEvents.TOGGLE_KEY, ClientEvents.SETTINGS_KEY)));
        TestClient.press(GLFW.GLFW_KEY_B);
        assertFalse(FrameGenConfig.enabled(), "toggled by the tick handler");
        // The second press turns generation back on, leaving the setting as it was.
        TestClient.press(GLFW.GLFW_KEY_B);
        assertEquals(0x468C49, TestClient.pixel(100, 4), "the HUD panel is drawn");

        TestClient.press(GLFW.GLFW_KEY_ESCAPE);
        List<GuiEventListener> widgets = mc.gui.screen().children();
        NeonButton open = (NeonButton) widgets.stream().filter(NeonButton.class::isInstance).findFirst().orElseThrow();
        // Clicking 5 px inside the button's corner is enough to open the FrameGen screen.
        TestClient.click(open.getX() + 5, open.getY() + 5);
        assertInstanceOf(FrameGenScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);

        // historyValid is a private static field, so it is read by reflection with a null target.
        Field historyValid = FrameGenRuntime.class.getDeclaredField("historyValid");
        historyValid.setAccessible(true);
        TestClient.runFor(200);
        assertTrue(historyValid.getBoolean(null), "real frames were captured");
        // Loading a level again drops the history captured from the earlier frames.
        mc.loadLevel();
        assertFalse(historyValid.getBoolean(null), "unloading the level dropped the history");

        int color = Integer.parseInt(ids.group(1));
        int depth = Integer.parseInt(ids.group(2));
        assertTrue(GL11.glIsTexture(color) && GL11.glIsTexture(depth));
        // The ids logged at start still name textures before the shutdown event and none after it.
        MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
        assertFalse(GL11.glIsTexture(color) || GL11.glIsTexture(depth), "shutdown released the history textures");
    }
}
