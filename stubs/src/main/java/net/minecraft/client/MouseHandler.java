/*
 * Stand-in for Minecraft's mouse handler (the game cannot be had here): GLFW cursor and button
 * events, turned into GUI pixels for the open screen -- clicks, releases, and drags while the left
 * button is held.
 */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean leftDown;
    private int leftModifiers;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The GLFW cursor position callback, in window pixels. */
    public void onMove(long window, double x, double y) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.gui.screen();
        if (screen != null && leftDown) {
            screen.mouseDragged(new MouseButtonEvent(guiX(), guiY(), GLFW.GLFW_MOUSE_BUTTON_LEFT, leftModifiers),
                    guiX() - oldX, guiY() - oldY);
        }
    }

    /** The GLFW mouse button callback; action is GLFW_PRESS or GLFW_RELEASE. */
    public void onButton(long window, int button, int action, int modifiers) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            leftDown = press;
            leftModifiers = modifiers;
        }
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            return;
        }
        MouseButtonEvent event = new MouseButtonEvent(guiX(), guiY(), button, modifiers);
        if (press) {
            screen.mouseClicked(event, false);
        } else {
            screen.mouseReleased(event);
        }
    }

    /** The cursor's x in GUI pixels. */
    public double guiX() {
        return xpos / minecraft.getWindow().getGuiScale();
    }

    /** The cursor's y in GUI pixels. */
    public double guiY() {
        return ypos / minecraft.getWindow().getGuiScale();
    }
}
