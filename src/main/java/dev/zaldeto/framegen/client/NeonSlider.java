/*
 * A Minecraft slider widget that maps its 0 to 1 position either to an integer range or to an
 * ordered array of allowed values. It shows the current value through the label function and
 * reports changes through onChange. It draws itself as a neon frame with a fill bar. Both
 * constructors turn the initial value into the normalized position the base class keeps in value,
 * and intValue turns it back. P steps one value down and O one value up.
 */
package dev.zaldeto.framegen.client;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Neon-outlined slider with 'p'/'o' key steps. */
public class NeonSlider extends AbstractSliderButton {
    /**
     * In step mode these hold the first and last entries, and the position conversions ignore
     * them.
     */
    private final int min;
    private final int max;
    /**
     * Null selects range mode; otherwise the entries sit evenly spaced along the track whatever
     * their numeric gaps.
     */
    private final int[] steps;
    private final IntFunction<Component> label;
    private final IntConsumer onChange;

    /** A slider that steps through the given values instead of a continuous range. */
    public NeonSlider(int x, int y, int w, int h, int[] steps, int initial, IntFunction<Component> label, IntConsumer onChange) {
        super(x, y, w, h, CommonComponents.EMPTY, indexOf(steps, initial));
        this.min = steps[0];
        this.max = steps[steps.length - 1];
        this.steps = steps;
        this.label = label;
        this.onChange = onChange;
        updateMessage();
    }

    /**
     * Picks the entry nearest to initial, and a tie keeps the earlier index because the test is
     * strict. For steps {30, 60, 120, 240} and initial 100, index 2 wins (gap 20 against 40),
     * giving a position of 2/3.
     */
    private static double indexOf(int[] steps, int initial) {
        if (steps.length < 2) return 0;
        int best = 0;
        for (int i = 1; i < steps.length; i++) {
            if (Math.abs(steps[i] - initial) < Math.abs(steps[best] - initial)) best = i;
        }
        return best / (double) (steps.length - 1);
    }

    public NeonSlider withTooltip(String translationKey) {
        setTooltip(Tooltip.create(Component.translatable(translationKey)));
        return this;
    }

    public NeonSlider(int x, int y, int w, int h, int min, int max, int initial, IntFunction<Component> label, IntConsumer onChange) {
        // For min 0, max 10 and initial 15, the value clamps to 10 and the position to 1.0. When
        // max equals min the position is 0, which avoids dividing by zero.
        super(x, y, w, h, CommonComponents.EMPTY, max > min ? (double) (clamp(initial, min, max) - min) / (max - min) : 0);
        this.min = min;
        this.max = max;
        this.steps = null;
        this.label = label;
        this.onChange = onChange;
        updateMessage();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int intValue() {
        if (steps != null) return steps[stepIndex()];
        // Round so the slider position maps to the nearest integer in range.
        return min + (int) Math.round(value * (max - min));
    }

    private int stepIndex() {
        // The clamp keeps the index in bounds even if value strays outside 0 to 1.
        int i = (int) Math.round(value * (steps.length - 1));
        return Math.max(0, Math.min(steps.length - 1, i));
    }

    @Override
    protected void updateMessage() {
        if (label == null) return;
        setMessage(label.apply(intValue()));
    }

    @Override
    protected void applyValue() {
        // Snaps the thumb onto its step before notifying. With four steps, value 0.4 rounds to
        // index 1 and becomes 1/3.
        if (steps != null && steps.length > 1) value = stepIndex() / (double) (steps.length - 1);
        if (onChange == null) return;
        onChange.accept(intValue());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key != GLFW.GLFW_KEY_P && key != GLFW.GLFW_KEY_O) return super.keyPressed(event);
        // P moves toward lower indices or values, O toward higher.
        int direction = key == GLFW.GLFW_KEY_P ? -1 : 1;
        if (steps != null) {
            if (steps.length < 2) return true;
            // With four steps at index 3, O stays at 3 and P gives 2/3.
            value = clamp(stepIndex() + direction, 0, steps.length - 1) / (double) (steps.length - 1);
        } else {
            if (max <= min) return true;
            // Starts from the rounded current integer, so a position of 4.4 on 0 to 10 moves to
            // exactly 5 or 3.
            value = (double) (clamp(intValue() + direction, min, max) - min) / (max - min);
        }
        applyValue();
        updateMessage();
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int x1 = x + getWidth();
        int y1 = y + getHeight();
        boolean hovered = isHovered() && this.active;
        Neon.frame(graphics, x, y, x1, y1, hovered ? Neon.BODY_HOVER : Neon.BODY,
                hovered ? Neon.ACCENT : Neon.ACCENT_DIM, hovered);
        // The bar spans the inner width in proportion to value: width 100 at value 0.5 fills 49
        // pixels. It is skipped when nothing would be filled.
        int filled = x + 1 + (int) Math.round(this.value * (getWidth() - 2));
        if (filled > x + 1) graphics.fill(x + 1, y1 - 3, filled, y1 - 1, hovered ? Neon.ACCENT : Neon.ACCENT_DIM);
        // Centres the text assuming an 8-pixel glyph height, nudged up one pixel.
        graphics.centeredText(Minecraft.getInstance().font, getMessage(),
                x + getWidth() / 2, y + (getHeight() - 8) / 2 - 1, hovered ? Neon.ACCENT : Neon.TEXT);
    }
}
