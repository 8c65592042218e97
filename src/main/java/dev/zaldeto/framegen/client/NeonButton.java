/*
 * A push button in the neon style: a framed body that brightens under the mouse, with its message
 * centred. A press hands the button itself to the callback, so the callback can relabel it.
 */
package dev.zaldeto.framegen.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Hand-drawn button in the neon palette. */
public class NeonButton extends AbstractButton {
    private final Consumer<NeonButton> onPress;

    public NeonButton(int x, int y, int width, int height, Component message, Consumer<NeonButton> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.onPress.accept(this);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        boolean hovered = this.isHovered() && this.active;
        Neon.frame(graphics, x, y, x + this.getWidth(), y + this.getHeight(),
                hovered ? Neon.BODY_HOVER : Neon.BODY, hovered ? Neon.ACCENT : Neon.ACCENT_DIM, hovered);
        // Centred for an 8 px glyph row, as NeonSlider does.
        graphics.centeredText(Minecraft.getInstance().font, this.getMessage(),
                x + this.getWidth() / 2, y + (this.getHeight() - 8) / 2, hovered ? Neon.ACCENT : Neon.TEXT);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
