/*
 * Stand-in for Minecraft's plain button (the game cannot be had here): a grey box with its message
 * centred, running an action when pressed.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    private final Consumer<Button> onPress;

    public Button(int x, int y, int width, int height, Component message, Consumer<Button> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        onPress.accept(this);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int right = getX() + getWidth();
        int bottom = getY() + getHeight();
        // Flat fills stand in for Minecraft's button sprite, and the text is neither greyed when
        // inactive nor scrolled when too wide, as it is in Minecraft.
        graphics.fill(getX(), getY(), right, bottom, isHovered() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, right - 1, bottom - 1, isHovered() ? 0xFF7A7A7A : 0xFF5A5A5A);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
