/*
 * Draws a framed HUD panel each frame. The panel holds a title and a headline rate or status, a
 * 180-pixel frame-time graph from FrameTimeline with the paced target as a dashed line, a legend
 * of real and generated rates with the 1% low, and a target row with either a shortfall reason or
 * the warp cost. Every value is read fresh from FrameGenRuntime on each call. All text widths are
 * measured first, so any pair of labels that would overflow the graph width is split onto two rows
 * before anything is drawn. Two pieces of state persist between calls: the eased graph scale, and
 * the percentiles, which are refreshed at most every 250 ms.
 */
package dev.zaldeto.framegen.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The performance overlay.
 *
 * <p>It shows the real and generated frame rates, the target being paced to, and a frame-time graph drawn
 * from {@link FrameTimeline}, alongside the 1% low.</p>
 */
public final class FrameGenOverlay {

    /**
     * Colours shared by the text, the legend swatches and the graph bars, so each bar matches its
     * legend entry.
     */
    private static final int REAL       = 0xFF7FFF84;
    private static final int GENERATED  = 0xFF4FD6FF;
    private static final int SPIKE      = 0xFFFF5C5C;
    private static final int WARNING    = 0xFFFFC857;
    private static final int TARGET_LINE = 0xA0E8E8E8;
    private static final int GRAPH_BACK  = 0x70000000;
    private static final int GRAPH_FLOOR = 0xFF2A542C;

    // Geometry, in pixels.
    private static final int LEFT      = 4;
    /**
     * LINE is the vertical step between text rows and GLYPH_HEIGHT the height kept for one row of
     * glyphs. LEFT and TOP place the panel's outer corner, and PADDING insets the content from it.
     */
    private static final int TOP       = 4;
    private static final int PADDING   = 5;
    private static final int GRAPH_WIDTH  = 180;
    private static final int GRAPH_HEIGHT = 30;
    private static final int LINE      = 10;
    private static final int GLYPH_HEIGHT = 8;

    /** The graph's vertical scale in milliseconds, eased towards the wanted scale rather than jumping to it. */
    private static float scaleMillis = 33f;

    /** The 90th and 99th percentile frame times in milliseconds, and when they were last computed. */
    private static long statsAt;
    private static float p90Millis;
    private static float p99Millis;
    /**
     * 250 ms in nanoseconds, compared against System.nanoTime differences in refreshStats.
     */
    private static final long STATS_INTERVAL_NANOS = 250_000_000L;

    private FrameGenOverlay() {}

    public static void render(GuiGraphicsExtractor g, Font font) {
        boolean suppressed = FrameGenRuntime.isSuppressedByShaders();
        boolean supported = FrameGenRenderer.supports(Minecraft.getInstance().gameRenderer.mainRenderTarget());
        // Active needs all three conditions. When inactive, target stays 0, which turns off the
        // warning, the target row and the dashed line.
        boolean active = FrameGenRuntime.isEnabled() && supported && !suppressed;

        int target = active ? FrameGenRuntime.getPacedTarget() : 0;
        int real = FrameGenRuntime.getRealFps();
        int generated = FrameGenRuntime.getGeneratedFps();
        // These are the counts from the last completed one-second window in FrameGenRuntime, not
        // an instant rate.
        int shown = real + generated;
        // Short of the target by more than a small tolerance.
        boolean warnShort = target > 0 && shown < target - Math.max(2, target / 50);

        // Must run before the labels are built, because lowLabel reads p99Millis.
        refreshStats();

        // ---- Headline ------------------------------------------------------------------
        String headline;
        int headlineColor;
        // The order of the checks sets priority: an unsupported target outranks shader
        // suppression, which outranks being switched off, so only one status shows.
        if (!supported) {
            headline = text("framegen.hud.opengl"); headlineColor = Neon.TEXT_DIM;
        } else if (suppressed) {
            headline = text("framegen.hud.shaders"); headlineColor = Neon.TEXT_DIM;
        } else if (!active) {
            headline = text("framegen.hud.off"); headlineColor = Neon.TEXT_DIM;
        } else {
            headline = text("framegen.hud.fps", shown);
            // Active but with a paced target of 0 (the pacer not pacing), the headline uses a
            // neutral colour instead of REAL or WARNING.
            headlineColor = target <= 0 ? Neon.TEXT
                    : warnShort ? WARNING : REAL;
        }

        // ---- Target line ---------------------------------------------------------------
        String targetLine = "";
        String targetNote = "";
        int noteColor = Neon.HINT;
        if (active && target > 0) {
            targetLine = text(FrameGenRuntime.isTargetCappedByVsync() ? "framegen.hud.target.vsync"
                    : "framegen.hud.target", target);
            // The reason the delivered rate falls short, if any; otherwise the warp cost.
            targetNote = switch (FrameGenRuntime.getShortfall()) {
                case CAMERA_STILL -> text("framegen.hud.still");
                case OUT_OF_REACH -> text("framegen.hud.unreachable");
                case FAST_TURN    -> text("framegen.hud.turn");
                case NONE         -> "";
            };
            // A shortfall reason takes the note slot in WARNING colour. Only when there is none is
            // the warp cost shown, and a negative warp time leaves the slot empty.
            if (!targetNote.isEmpty()) {
                noteColor = WARNING;
            } else if (FrameGenRuntime.getWarpMillis() >= 0) {
                targetNote = text("framegen.hud.warp",
                        String.format(Locale.ROOT, "%.2f", FrameGenRuntime.getWarpMillis()));
            }
        }

        // ---- Legend --------------------------------------------------------------------
        String realLabel = text("framegen.hud.real", real);
        String genLabel = active ? text("framegen.hud.generated", generated) : "";
        // The 1% low: the rate matching the 99th percentile frame time.
        String lowLabel = p99Millis > 0f ? text("framegen.hud.low",
                Math.round(1000f / p99Millis)) : "";

        // The generated entry adds an 8 px gap plus its own width, and only when active, mirroring
        // the cursor + 8 used when drawing.
        int legendWidth = swatchWidth(font, realLabel) + (active ? 8 + swatchWidth(font, genLabel) : 0);
        // The low label shares the legend row only if legend, an 8 px gap and label fit in
        // GRAPH_WIDTH. Otherwise it drops to a second row, still right-aligned.
        boolean lowOnOwnRow = !lowLabel.isEmpty()
                && legendWidth + 8 + font.width(lowLabel) > GRAPH_WIDTH;
        boolean targetOnOwnRow = !targetLine.isEmpty();
        // The note wraps by the same rule as the low label, measured against the target text.
        boolean noteOnOwnRow = targetOnOwnRow && !targetNote.isEmpty()
                && font.width(targetLine) + 8 + font.width(targetNote) > GRAPH_WIDTH;

        // ---- Layout --------------------------------------------------------------------
        int x = LEFT + PADDING;
        int y = TOP + PADDING;
        // row walks down the panel: title (LINE + 1), graph plus a 4 px gap, then one or two
        // legend rows, leaving targetTop on the following row.
        int row = y;
        row += LINE + 1;
        int graphTop = row;
        row += GRAPH_HEIGHT + 4;
        int legendTop = row;
        row += lowOnOwnRow ? LINE * 2 : LINE;
        int targetTop = row;
        // With a target row, row moves only if the note wraps. Without one, it steps back to the
        // last legend row. Either way it ends on the top of the last text row. Example with no
        // wrapping and a target row: y = 9, graphTop = 20, legendTop = 54, targetTop = 64, bottom
        // = 64 + 8 + 5 = 77.
        if (targetOnOwnRow) row += noteOnOwnRow ? LINE : 0;
        else row -= LINE;

        // right = 4 + 180 + 10 = 194, so innerRight = 189, which is also the graph's right edge at
        // x = 9 + 180. Right-aligned text therefore lines up with the graph.
        int right = LEFT + GRAPH_WIDTH + PADDING * 2;
        int bottom = row + GLYPH_HEIGHT + PADDING;
        int innerRight = right - PADDING;

        Neon.frame(g, LEFT, TOP, right, bottom, Neon.PANEL, Neon.ACCENT_DIM, false);

        g.text(font, "FrameGen", x, y, REAL, false);
        g.text(font, headline, innerRight - font.width(headline), y, headlineColor, false);

        drawGraph(g, x, graphTop, active ? target : 0);

        // swatch returns the x just past the real entry, and the generated entry starts 8 px
        // beyond it, matching legendWidth.
        int cursor = swatch(g, font, x, legendTop, REAL, realLabel);
        if (active) swatch(g, font, cursor + 8, legendTop, GENERATED, genLabel);

        if (!lowLabel.isEmpty()) {
            int lx = innerRight - font.width(lowLabel);
            int ly = lowOnOwnRow ? legendTop + LINE : legendTop;
            g.text(font, lowLabel, lx, ly, Neon.HINT, false);
        }

        if (targetOnOwnRow) {
            g.text(font, targetLine, x, targetTop, Neon.HINT, false);
            if (!targetNote.isEmpty()) {
                int nx = innerRight - font.width(targetNote);
                int ny = noteOnOwnRow ? targetTop + LINE : targetTop;
                g.text(font, targetNote, nx, ny, noteColor, false);
            }
        }
    }

    /**
     * Bars run right to left, newest (age 0) at the right edge, one pixel column per interval, so
     * at most GRAPH_WIDTH intervals are shown.
     */
    private static void drawGraph(GuiGraphicsExtractor g, int left, int top, int target) {
        int width = GRAPH_WIDTH;
        int height = GRAPH_HEIGHT;
        int bottom = top + height;

        g.fill(left, top, left + width, bottom, GRAPH_BACK);

        // The scale covers at least 8 ms, three target frame times, and 1.25x the 90th percentile.
        float targetMillis = target > 0 ? 1000f / target : 0f;
        float wanted = Math.max(8f, Math.max(targetMillis * 3f, p90Millis * 1.25f));
        // Each call closes 8% of the gap, so the scale drifts instead of jumping when p90 moves.
        // For example, with target 60 (16.67 ms, times 3 gives 50 ms) and p90 of 20 ms (25 ms
        // after scaling), the wanted scale is 50 ms.
        scaleMillis += (wanted - scaleMillis) * 0.08f;

        int bars = Math.min(FrameTimeline.size(), width);
        for (int age = 0; age < bars; age++) {
            float millis = FrameTimeline.intervalMillis(age);
            boolean over = millis > scaleMillis;

            // An interval longer than the scale fills the full height in SPIKE colour. Shorter
            // ones are scaled with a 2 px minimum so tiny frames stay visible: scale 50 ms and a
            // 10 ms interval give round(0.2 × 30) = 6 px.
            int barHeight = over ? height : Math.max(2, Math.round(millis / scaleMillis * height));
            int color = over ? SPIKE
                    : FrameTimeline.isGenerated(age) ? GENERATED
                    : REAL;

            // Age 0 lands on left + 179, the rightmost column inside the graph.
            int column = left + width - 1 - age;
            // Faded towards the base.
            int base = color & 0x00FFFFFF | 0x30000000;
            g.fillGradient(column, bottom - barHeight, column + 1, bottom, color, base);
        }

        // ---- The baseline --------------------------------------------------------------
        g.fill(left, bottom - 1, left + width, bottom, GRAPH_FLOOR);

        // ---- The target, as a dashed line ----------------------------------------------
        if (targetMillis > 0f) {
            // Once the scale has eased to three target frame times, the line sits 30 / 3 = 10 px
            // above the bottom. It is skipped when it would reach the top or beyond, for example
            // while the scale is still easing up.
            int y = bottom - Math.round(targetMillis / scaleMillis * height);
            if (y > top) {
                // Dashes are 2 px on and 2 px off, and the min keeps the last dash inside the
                // graph width.
                for (int dash = 0; dash < width; dash += 4) {
                    g.fill(left + dash, y, left + Math.min(dash + 2, width), y + 1, TARGET_LINE);
                }
            }
        }
    }

    /** Width of one legend entry, swatch and gap included - the layout decision is made before drawing. */
    private static int swatchWidth(Font font, String label) {
        // The 9 is the 6 px swatch plus a 3 px gap, matching the x + 9 where swatch draws its
        // label.
        return 9 + font.width(label);
    }

    /** Draws one legend swatch and label, returning the x position just past it. */
    private static int swatch(GuiGraphicsExtractor g, Font font, int x, int y, int color, String label) {
        // The swatch is inset 1 px from the top and bottom of the glyph row.
        g.fill(x, y + 1, x + 6, y + GLYPH_HEIGHT - 1, color);
        g.text(font, label, x + 9, y, Neon.TEXT, false);
        return x + swatchWidth(font, label);
    }

    /**
     * Recomputes the tail percentiles, at most four times a second, since the overlay renders every frame.
     */
    private static void refreshStats() {
        long now = System.nanoTime();
        // A statsAt of 0 forces the first computation. After that, the stored percentiles are
        // reused until 250 ms have passed.
        if (statsAt != 0 && now - statsAt < STATS_INTERVAL_NANOS) return;
        statsAt = now;
        p90Millis = FrameTimeline.percentileMillis(0.90);
        p99Millis = FrameTimeline.percentileMillis(0.99);
    }

    /**
     * Resolves a translation key with its arguments to a plain string, so its width can be
     * measured with font.width before drawing.
     */
    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
