/*
 * Holds the shared colour constants and two drawing helpers built only from fill calls. outline()
 * draws a 1 px border just inside a rectangle. frame() layers, back to front, two translucent
 * rings outside the rectangle, then its body, then that border.
 */
package dev.zaldeto.framegen.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The palette and a few primitives shared by all FrameGen-owned screens.
 *
 * <p>Everything here is drawn with plain fills instead of textures.
 */
public final class Neon {
    public static final int ACCENT = 0xFF7FFF84;
    public static final int ACCENT_DIM = 0xFF468C49;
    public static final int ACCENT_FAINT = 0xFF2A542C;
    public static final int TEXT = 0xFFA8FFAC;
    public static final int TEXT_DIM = 0xFF669969;
    public static final int HINT = 0xFF8A8A8A;

    /** Translucent glow under bodies and outlines, so they look luminous. */
    public static final int GLOW_SOFT = 0x227FFF84;
    public static final int GLOW_STRONG = 0x447FFF84;

    public static final int BODY = 0xFF060B07;
    public static final int BODY_HOVER = 0xFF0E1D10;
    public static final int PANEL = 0xE6050A06;

    private Neon() {
    }

    /**
     * A hand-drawn neon frame: translucent glow behind, dark body, crisp outline inside.
     */
    public static void frame(GuiGraphicsExtractor graphics, int x, int y, int right, int bottom, int body, int edge, boolean strongGlow) {
        // The outer layer extends 2 px beyond the rectangle and the inner one 1 px. Because they
        // overlap, the inner pixel ring is covered by both glow layers and appears brighter.
        graphics.fill(x - 2, y - 2, right + 2, bottom + 2, GLOW_SOFT);
        graphics.fill(x - 1, y - 1, right + 1, bottom + 1, strongGlow ? GLOW_STRONG : GLOW_SOFT);
        graphics.fill(x, y, right, bottom, body);
        outline(graphics, x, y, right, bottom, edge);
    }

    public static void outline(GuiGraphicsExtractor graphics, int x, int y, int right, int bottom, int colour) {
        // Top, bottom, left and right edges, each 1 px thick and inside the given bounds; the
        // corner pixels are painted twice.
        graphics.fill(x, y, right, y + 1, colour);
        graphics.fill(x, bottom - 1, right, bottom, colour);
        graphics.fill(x, y, x + 1, bottom, colour);
        graphics.fill(right - 1, y, right, bottom, colour);
    }
}
