/*
 * Stand-in for Minecraft's slider (the game cannot be had here): value runs 0..1 across the track;
 * a click or drag sets it from the mouse, the left and right arrows nudge it.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** Inset of the track from each side, half the handle's width. */
    private static final int HANDLE_HALF = 4;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE_HALF)) / (getWidth() - 2 * HANDLE_HALF));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Left and right change the value at once, even when the slider is inactive, unlike
        // Minecraft, where Enter or Space must first toggle the slider into a state where the
        // arrows move it.
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) {
            return false;
        }
        double step = 1.0 / (getWidth() - 2 * HANDLE_HALF);
        setValue(value + (key == GLFW.GLFW_KEY_LEFT ? -step : step));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int right = getX() + getWidth();
        int bottom = getY() + getHeight();
        // Flat fills stand in for Minecraft's slider sprites.
        graphics.fill(getX(), getY(), right, bottom, 0xFF000000);
        int handle = getX() + (int) (value * (getWidth() - 2 * HANDLE_HALF));
        graphics.fill(handle, getY(), handle + 2 * HANDLE_HALF, bottom, isHovered() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
