/*
 * A square toggle that keeps no state of its own. Each draw reads the supplier to decide whether
 * the check is shown. A press hands the negated current value to the consumer, which has to update
 * whatever the supplier reads for the box to change.
 */
package dev.zaldeto.framegen.client;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * The window's own checkbox: hand-drawn, its check made of two line segments rather than an element texture.
 */
public class NeonCheckbox extends AbstractButton {
    private final BooleanSupplier state;
    private final Consumer<Boolean> onChange;

    public NeonCheckbox(int x, int y, int size, Component narration, BooleanSupplier state, Consumer<Boolean> onChange) {
        super(x, y, size, size, narration);
        this.state = state;
        this.onChange = onChange;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // If the consumer ignores the value, the next draw reads the old state and the box looks
        // unchanged.
        this.onChange.accept(!this.state.getAsBoolean());
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        int right = x + this.getWidth();
        int bottom = y + this.getHeight();
        boolean hovered = this.isHovered();
        boolean checked = this.state.getAsBoolean();

        graphics.fill(x, y, right, bottom, hovered ? Neon.BODY_HOVER : Neon.BODY);
        Neon.outline(graphics, x, y, right, bottom, hovered ? Neon.ACCENT : Neon.ACCENT_DIM);

        if (!checked) {
            return;
        }
        int colour = Neon.ACCENT;
        int size = this.getWidth();
        // The check as two line segments, from a short descending stroke to a longer rising one.
        int originX = x + size / 4;
        // For size 10 the origin is (x + 2, y + 5), and the first stroke takes size/4 = 2 steps
        // down and to the right, each a 1×2 px block.
        int originY = y + size / 2;
        for (int i = 0; i < size / 4; i++) {
            graphics.fill(originX + i, originY + i, originX + i + 1, originY + i + 2, colour);
        }
        // For size 10 the turn is at (x + 4, y + 7), and the rising stroke takes size/2 − 1 = 4
        // steps up and to the right.
        int turnX = originX + size / 4;
        int turnY = originY + size / 4;
        for (int i = 0; i < size / 2 - 1; i++) {
            graphics.fill(turnX + i, turnY - i, turnX + i + 1, turnY - i + 2, colour);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
