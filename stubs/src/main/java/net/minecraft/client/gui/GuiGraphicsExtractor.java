/*
 * Stand-in for Minecraft's GUI draw recorder (the game cannot be had here): it paints fills,
 * gradients and text at once, alpha blended, into a Java2D image at GUI size, which the stand-in
 * client lays over the frame.
 */
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A vertical gradient from colorFrom at the top to colorTo at the bottom. */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        int top = Math.min(y0, y1);
        int bottom = Math.max(y0, y1);
        graphics.setPaint(new GradientPaint(0, top, new Color(colorFrom, true), 0, bottom, new Color(colorTo, true)));
        graphics.fillRect(Math.min(x0, x1), top, Math.abs(x1 - x0), bottom - top);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        font.draw(graphics, text, x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        text(font, string, x - font.width(string) / 2, y, color, true);
    }

    /**
     * Starts a new layer above everything drawn so far. Draws here are painted at once, in order,
     * so what follows already lies above what came before.
     */
    public void nextStratum() {
    }

    public void dispose() {
        graphics.dispose();
    }
}
