/*
 * Starts the client once as Fabric does and drives it with keys and mouse events. The tests check
 * the settings file, the key bindings, the settings screen and its widgets, the hover hints and
 * links, and the HUD panel. All tests share one client and the static FrameGenConfig, so each test
 * puts back any setting the others rely on: enabled, showOverlay and the panel's visibility.
 * Results are read from the screen's widgets, the HUD message, the saved file and pixels of the
 * shown frame.
 */
package dev.zaldeto.framegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zaldeto.framegen.client.ClientEvents;
import dev.zaldeto.framegen.client.FrameGenScreen;
import dev.zaldeto.framegen.client.NeonButton;
import dev.zaldeto.framegen.client.NeonCheckbox;
import dev.zaldeto.framegen.client.NeonLinkButton;
import dev.zaldeto.framegen.client.NeonSlider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The mod in the stand-in client started as Fabric starts it: keys, screens and the HUD panel. */
class FabricClientTest {
    /**
     * The HUD panel's edge colour as 0xRRGGBB, the form TestClient.pixel returns, sampled at GUI
     * pixel (100, 4).
     */
    private static final int PANEL_EDGE = 0x468C49;
    private static Minecraft mc;
    /**
     * The System.err output of the start, kept for the test that checks the load message.
     */
    private static String startLog;

    @BeforeAll
    static void start() throws Exception {
        startLog = TestClient.log(() -> mc = TestClient.fabric());
    }

    @BeforeEach
    void noScreen() {
        // Each test starts with no screen open, so key presses reach the game's key handling
        // rather than a screen.
        mc.gui.setScreen(null);
    }

    private static Path settingsFile() {
        return mc.gameDirectory.toPath().resolve("config/framegen.properties");
    }

    private static <T extends AbstractWidget> T widget(Class<T> type, String message) {
        // Finds the first widget of the type whose message starts with the given text, or any
        // widget of that type when the text is null. When none matches, orElseThrow fails the
        // test.
        return Screens.getButtons(mc.gui.screen()).stream().filter(type::isInstance).map(type::cast)
                .filter(w -> message == null || w.getMessage().getString().startsWith(message)).findFirst().orElseThrow();
    }

    private static void clickCentre(AbstractWidget widget) {
        // Takes the centre in GUI pixels; TestClient.click scales it to window pixels.
        TestClient.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    @Test
    void startCreatesTheSettingsFileAndRegistersTheHooks() throws Exception {
        assertTrue(startLog.contains("FrameGen loaded"), startLog);
        // The game directory starts with no settings file, so these are the defaults the start
        // writes.
        String file = Files.readString(settingsFile());
        assertTrue(file.startsWith("#FrameGen settings."), file);
        assertTrue(file.contains("targetFps=0") && file.contains("enabled=true"), file);
        assertTrue(KeyMapping.registered().containsAll(List.of(ClientEvents.TOGGLE_KEY, ClientEvents.SETTINGS_KEY)));
    }

    @Test
    void toggleKeySwitchesFrameGenerationWithAMessageAndSavesIt() throws Exception {
        // TestClient.press runs frames for 120 ms after the key, so a client tick handles the
        // toggle before the checks.
        TestClient.press(GLFW.GLFW_KEY_B);
        assertTrue(!FrameGenConfig.enabled());
        assertEquals("Frame generation: OFF", mc.gui.hud.overlayMessage().getString());
        // The toggle saves the file at once, without any screen being closed.
        assertTrue(Files.readString(settingsFile()).contains("enabled=false"));
        TestClient.press(GLFW.GLFW_KEY_B);
        assertTrue(FrameGenConfig.enabled());
        assertEquals("Frame generation: ON", mc.gui.hud.overlayMessage().getString());
    }

    @Test
    void settingsKeyOpensTheScreenOnlyWhenNoneIsOpen() {
        TestClient.press(GLFW.GLFW_KEY_C);
        Screen opened = mc.gui.screen();
        assertInstanceOf(FrameGenScreen.class, opened);
        // The key press that opened the screen is drained first. Holding C then shows that a
        // second press leaves the same screen instance in place.
        ClientEvents.SETTINGS_KEY.consumeClick();
        KeyMapping.set(GLFW.GLFW_KEY_C, true);
        TestClient.runFor(120);
        assertSame(opened, mc.gui.screen(), "a screen is open, so the press opens no other");
    }

    @Test
    void videoSettingsButtonOpensTheScreenOverIt() {
        // With no screen open, Escape leads here to Video Settings, where the FrameGen button is
        // added.
        TestClient.press(GLFW.GLFW_KEY_ESCAPE);
        Screen video = mc.gui.screen();
        assertInstanceOf(VideoSettingsScreen.class, video);
        NeonButton open = widget(NeonButton.class, "FrameGen...");
        // The button sits 26 px above the bottom of the Video Settings screen.
        assertEquals(video.height - 26, open.getY());
        clickCentre(open);
        assertInstanceOf(FrameGenScreen.class, mc.gui.screen());
        TestClient.press(GLFW.GLFW_KEY_ESCAPE);
        assertSame(video, mc.gui.screen(), "closing goes back to Video Settings");
    }

    @Test
    void screenWidgetsAnswerTheMouseAndKeys() throws Exception {
        // With a null parent, closing this screen leaves no screen open, as checked below.
        mc.gui.setScreen(new FrameGenScreen(null));
        NeonCheckbox enable = widget(NeonCheckbox.class, null);
        clickCentre(enable);
        assertTrue(!FrameGenConfig.enabled());
        clickCentre(enable);
        assertTrue(FrameGenConfig.enabled());

        NeonSlider target = widget(NeonSlider.class, null);
        int y = target.getY() + 10;
        // Clicking one pixel inside the slider's right end picks its top stop, which follows the
        // monitor.
        TestClient.click(target.getX() + target.getWidth() - 1, y);
        assertEquals(FrameGenConfig.MATCH_MONITOR, FrameGenConfig.targetFps(), "the top stop is the monitor");
        assertTrue(target.getMessage().getString().startsWith("Target: monitor"));
        // Dragging: press at the right end, move through the middle to the left edge, then
        // release. This lands on the bottom stop, 30.
        TestClient.hover(target.getX() + target.getWidth() - 1, y);
        TestClient.mouse(true);
        TestClient.hover(target.getX() + target.getWidth() / 2.0, y);
        TestClient.hover(target.getX(), y);
        TestClient.mouse(false);
        assertEquals(30, FrameGenConfig.targetFps(), "dragged to the bottom stop");
        // Starting from 30, two O presses leave the value at 30 and one P press gives 31.
        TestClient.press(GLFW.GLFW_KEY_O);
        TestClient.press(GLFW.GLFW_KEY_O);
        TestClient.press(GLFW.GLFW_KEY_P);
        assertEquals(31, FrameGenConfig.targetFps());
        assertEquals("Target: 31 FPS", target.getMessage().getString());

        NeonButton hud = widget(NeonButton.class, "HUD");
        clickCentre(hud);
        assertTrue(!FrameGenConfig.showOverlay());
        assertEquals("HUD: OFF", hud.getMessage().getString());
        clickCentre(hud);
        assertEquals("HUD: ON", hud.getMessage().getString());

        // The "x" button closes the screen and saves the file, which now holds the 31 set by the
        // keys.
        clickCentre(widget(NeonButton.class, "x"));
        assertNull(mc.gui.screen());
        assertTrue(Files.readString(settingsFile()).contains("targetFps=31"), "closing saves");
    }

    @Test
    void hoverHintsAndLinks() throws Exception {
        mc.gui.setScreen(new FrameGenScreen(null));
        NeonSlider target = widget(NeonSlider.class, null);
        int x = target.getX() + 20;
        int y = target.getY() + 10;
        // The pointer first rests away from the slider, so no hint box covers the sampled pixel.
        TestClient.hover(0, 0);
        TestClient.runFor(1);
        assertNotEquals(0x060B07, TestClient.pixel(x + 11, y + 13));
        TestClient.hover(x, y);
        TestClient.runFor(1);
        // The sampled pixel is 11 px right of and 13 px below the pointer, so it lies inside the
        // hint box.
        assertEquals(0x060B07, TestClient.pixel(x + 11, y + 13), "the hint box opens below the pointer");

        List<NeonLinkButton> links = Screens.getButtons(mc.gui.screen()).stream()
                .filter(NeonLinkButton.class::isInstance).map(NeonLinkButton.class::cast).toList();
        // The screen holds three link buttons, found in the same order as the addresses array.
        assertEquals(3, links.size());
        String[] addresses = {"https://t.me/", "https://www.curseforge.com/", "https://github.com/"};
        for (int i = 0; i < 3; i++) {
            NeonLinkButton link = links.get(i);
            // hint() is the button's message, and its last line is the address.
            assertTrue(link.hint().getString().endsWith("\n" + addresses[i]), link.hint().getString());
            // A press logs the address it opens, so the test reads System.err and no browser is
            // needed.
            assertTrue(TestClient.log(() -> clickCentre(link)).contains("Opening " + addresses[i]));
        }
    }

    @Test
    void hudPanelShowsInGameAndHidesWithF3OrTheSetting() {
        TestClient.runFor(1);
        assertEquals(PANEL_EDGE, TestClient.pixel(100, 4));
        TestClient.press(GLFW.GLFW_KEY_F3);
        // F3 hides the panel; the second F3 restores it before the showOverlay setting is tested.
        assertNotEquals(PANEL_EDGE, TestClient.pixel(100, 4));
        TestClient.press(GLFW.GLFW_KEY_F3);
        FrameGenConfig.setShowOverlay(false);
        TestClient.runFor(1);
        assertNotEquals(PANEL_EDGE, TestClient.pixel(100, 4));
        // Turned back on for the other tests sharing this client.
        FrameGenConfig.setShowOverlay(true);
    }
}
