/*
 * Stand-in for Minecraft's keyboard handler (the game cannot be had here): GLFW key events. A
 * press or repeat goes to the open screen; with no screen open, a press of Esc opens the Video
 * Settings screen, F3 toggles the debug screen, and other keys reach their KeyMappings. F2 asks
 * for a screenshot whether a screen is open or not. Held keys are remembered for walking and
 * turning.
 */
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> heldKeys = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The GLFW key callback; action is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        if (action == GLFW.GLFW_RELEASE) {
            heldKeys.remove(key);
            KeyMapping.set(key, false);
            return;
        }
        boolean press = action == GLFW.GLFW_PRESS;
        if (press) {
            heldKeys.add(key);
            if (key == GLFW.GLFW_KEY_F2) {
                minecraft.requestScreenshot();
                return;
            }
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, scancode, modifiers));
        } else if (!press) {
            return;
        } else if (key == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.gui.setScreen(new VideoSettingsScreen(null, minecraft.options));
        } else if (key == GLFW.GLFW_KEY_F3) {
            minecraft.getDebugOverlay().toggleOverlay();
        } else {
            KeyMapping.set(key, true);
        }
    }

    /** Whether the key is held down. */
    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }
}
