/*
 * Stand-in for Minecraft's screen (the game cannot be had here): a titled page of widgets at GUI
 * size. init(minecraft, width, height) clears and re-adds the widgets; clicks go to the widget
 * under the mouse, which takes focus, drags to the widget being dragged, keys to the focused one.
 * Esc closes the screen.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean screenFocused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        setFocusedChild(null);
        init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Adds a widget from outside the screen, as the loaders' screen-init events do. */
    public void addExternalWidget(GuiEventListener widget) {
        children.add(widget);
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
    }

    public List<GuiEventListener> children() {
        return children;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocusedChild(child);
                dragging = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Esc always closes the screen here, and Tab and the arrow keys move no focus, unlike
        // Minecraft, where Esc closes only if shouldCloseOnEsc allows it and those keys move
        // between widgets.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    private void setFocusedChild(GuiEventListener child) {
        if (focused != null && focused != child) {
            focused.setFocused(false);
        }
        focused = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    @Override
    public void setFocused(boolean focused) {
        this.screenFocused = focused;
    }

    @Override
    public boolean isFocused() {
        return screenFocused;
    }
}
