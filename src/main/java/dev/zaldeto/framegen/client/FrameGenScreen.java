/*
 * Builds and draws a fixed-width settings panel centred on the screen. Its controls read
 * FrameGenConfig and write to FrameGenConfig or FrameGenRuntime directly, so closing only has to
 * flush. init() sizes the window from the wrapped hint paragraph, then places the title checkbox,
 * close button, target slider, HUD button and three link buttons in absolute pixels, recording
 * each widget in ownRenderables and, where it has one, its tooltip in hoverHints.
 * extractRenderState() paints the panel and every tracked widget. It then draws a hovered link
 * again on a higher stratum and puts the first hovered widget's tooltip above all of that.
 */
package dev.zaldeto.framegen.client;

import dev.zaldeto.framegen.FrameGenConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The FrameGen settings window in the neon style. Everything is placed in absolute pixels and
 * hand-drawn.
 */
public class FrameGenScreen extends Screen {
    /** Sentinel sent by the target-FPS slider for "use the monitor's refresh rate". */
    private static final int MONITOR_STOP = 501;

    // -- layout --------------------------------------------------------------------------------------
    private static final int WINDOW_WIDTH = 292;
    private static final int TITLE_HEIGHT = 20;
    private static final int PADDING = 10;
    private static final int WIDGET_HEIGHT = 20;
    private static final int GAP = 8;
    private static final int LINE_HEIGHT = 10;
    private static final int CLOSE_SIZE = 14;
    private static final int CHECK_SIZE = 10;

    private final Screen parent;
    /**
     * Filled by the addRenderableWidget override and walked in order by extractRenderState, so
     * widgets are drawn in the order init adds them.
     */
    private final List<Renderable> ownRenderables = new ArrayList<>();

    /** The wrapped baseline hint paragraph shown under the controls. */
    private List<FormattedCharSequence> hintLines = List.of();

    /** Widgets whose hover reveals an extra hint. */
    private final Map<AbstractWidget, Component> hoverHints = new LinkedHashMap<>();

    /** The three social links along the bottom edge; a hovered one is drawn again on top. */
    private final List<NeonLinkButton> links = new ArrayList<>();

    /**
     * Window edges in screen pixels, recomputed by every init and read by the drawing code.
     */
    private int windowLeft;
    private int windowTop;
    private int windowRight;
    private int windowBottom;
    /**
     * The y of the first paragraph line, reserved by init between the control row and the links.
     */
    private int hintTop;

    public FrameGenScreen(Screen parent) {
        super(Component.translatable("framegen.screen.title"));
        this.parent = parent;
    }

    /**
     * Tracks every widget added here, so the screen can draw them itself.
     */
    @Override
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        // Recorded before delegating, so the base screen still registers the widget for input and
        // narration.
        ownRenderables.add(widget);
        return super.addRenderableWidget(widget);
    }

    @Override
    protected void init() {
        // init can run more than once on the same screen, for example after a resize, so the lists
        // are emptied first; otherwise widgets, tooltips and links would pile up and be drawn
        // twice.
        ownRenderables.clear();
        hoverHints.clear();
        links.clear();

        // Wrapped to the inner width, 292 − 2·10 = 272 px; the resulting line count drives the
        // window height below.
        hintLines = this.font.split(Component.translatable("framegen.hint.baseline"), WINDOW_WIDTH - 2 * PADDING);

        // height of the row of links
        int linkRowHeight = 22;
        // With n hint lines this is 20 + 10 + 20 + 8 + 10n + 8 + 22 + 10 = 98 + 10n, so three
        // lines give a 128 px window.
        int windowHeight = TITLE_HEIGHT + PADDING + WIDGET_HEIGHT + GAP + LINE_HEIGHT * hintLines.size() + GAP
                + linkRowHeight + PADDING;

        this.windowLeft = (this.width - WINDOW_WIDTH) / 2;
        // Clamped to at least one title-bar height, so on a very short screen the panel starts 20
        // px down rather than at a negative y.
        this.windowTop = Math.max(TITLE_HEIGHT, (this.height - windowHeight) / 2);
        this.windowRight = this.windowLeft + WINDOW_WIDTH;
        this.windowBottom = this.windowTop + windowHeight;

        // -- title bar: FrameGen switch and close button ---------------------------------------------
        int checkX = this.windowLeft + PADDING + this.font.width(this.title) + 6;
        // The switch sits 6 px right of the title text and is centred in the bar, (20 − 10) / 2 =
        // 5 px below the top. It reads FrameGenConfig.enabled on every draw and writes through
        // FrameGenRuntime.setEnabled.
        this.addRenderableWidget(new NeonCheckbox(checkX, this.windowTop + (TITLE_HEIGHT - CHECK_SIZE) / 2,
                CHECK_SIZE, this.title, FrameGenConfig::enabled, FrameGenRuntime::setEnabled));

        // Inset by the padding from the right edge and centred in the bar at (20 − 14) / 2 = 3 px.
        this.addRenderableWidget(new NeonButton(this.windowRight - PADDING - CLOSE_SIZE,
                this.windowTop + (TITLE_HEIGHT - CLOSE_SIZE) / 2, CLOSE_SIZE, CLOSE_SIZE,
                Component.literal("x"), button -> this.onClose()));

        int rowY = this.windowTop + TITLE_HEIGHT + PADDING;
        // Each of the two controls in the row gets (292 − 20 − 8) / 2 = 132 px, leaving the 8 px
        // gap between them.
        int half = (WINDOW_WIDTH - 2 * PADDING - GAP) / 2;

        // -- target fps and HUD toggle ---------------------------------------------------------------
        int target = FrameGenConfig.targetFps();
        // The slider runs from 30 to 501. A stored target of 0 is shown at the top stop, and the
        // top stop is written back as 0, so the config only ever receives 0 for the monitor option
        // and never 501.
        NeonSlider targetSlider = this.addRenderableWidget(new NeonSlider(this.windowLeft + PADDING, rowY,
                half, WIDGET_HEIGHT,
                FrameGenConfig.MIN_TARGET_FPS, MONITOR_STOP, target == FrameGenConfig.MATCH_MONITOR ? MONITOR_STOP : target,
                FrameGenScreen::targetLabel,
                value -> FrameGenConfig.setTargetFps(value == MONITOR_STOP ? FrameGenConfig.MATCH_MONITOR : value)));
        // Registered before the links, so if the slider and a link were both hovered the slider's
        // tooltip would win.
        this.hoverHints.put(targetSlider, Component.translatable("framegen.tip.target"));

        // The label is rebuilt after the toggle because hudLabel reads the overlay setting that
        // was just flipped.
        this.addRenderableWidget(new NeonButton(this.windowLeft + PADDING + half + GAP, rowY, half, WIDGET_HEIGHT,
                hudLabel(), button -> {
                    FrameGenConfig.setShowOverlay(!FrameGenConfig.showOverlay());
                    button.setMessage(hudLabel());
                }));
        rowY += WIDGET_HEIGHT + GAP;

        // -- the baseline paragraph ------------------------------------------------------------------
        this.hintTop = rowY;
        // Skips the paragraph's height plus a gap; extractRenderState draws the lines starting
        // from hintTop.
        rowY += LINE_HEIGHT * hintLines.size() + GAP;

        // -- the three links, centred ----------------------------------------------------------------
        int step = 21;
        // Three 21 px steps plus one pixel make 64 px, so the row starts at left + (292 − 64) / 2
        // = left + 114.
        int linksWidth = step * 3 + 1;
        int linkX = this.windowLeft + (WINDOW_WIDTH - linksWidth) / 2;
        int linkY = rowY;
        this.addLink(NeonLinkButton.telegram(linkX, linkY));
        this.addLink(NeonLinkButton.curseForge(linkX + step, linkY));
        this.addLink(NeonLinkButton.gitHub(linkX + step * 2, linkY));
    }

    /**
     * Registers a link in three places: for drawing and input, for the redraw-on-hover pass, and
     * for its tooltip.
     */
    private void addLink(NeonLinkButton link) {
        this.addRenderableWidget(link);
        this.links.add(link);
        this.hoverHints.put(link, link.hint());
    }

    /**
     * Draws everything itself without calling the base implementation. The order is panel, title,
     * paragraph, widgets, and then the layers raised by nextStratum.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // the panel: body and outline
        graphics.fill(this.windowLeft, this.windowTop, this.windowRight, this.windowBottom, Neon.PANEL);
        Neon.outline(graphics, this.windowLeft, this.windowTop, this.windowRight, this.windowBottom, Neon.ACCENT);

        // the title bar
        graphics.fill(this.windowLeft + 1, this.windowTop + 1, this.windowRight - 1,
                this.windowTop + TITLE_HEIGHT, Neon.BODY);
        graphics.fill(this.windowLeft + 1, this.windowTop + TITLE_HEIGHT, this.windowRight - 1,
                this.windowTop + TITLE_HEIGHT + 1, Neon.ACCENT_DIM);
        // (20 − 8) / 2 = 6 px from the top centres an 8 px tall text line in the bar.
        graphics.text(this.font, this.title, this.windowLeft + PADDING, this.windowTop + (TITLE_HEIGHT - 8) / 2,
                Neon.ACCENT, false);

        // the baseline paragraph
        int y = this.hintTop;
        for (FormattedCharSequence line : this.hintLines) {
            graphics.text(this.font, line, this.windowLeft + PADDING, y, Neon.HINT, false);
            y += LINE_HEIGHT;
        }

        // the window's own widgets
        for (Renderable widget : this.ownRenderables) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        // a hovered social link is drawn again on top, so its neighbours do not cover it
        for (NeonLinkButton link : this.links) {
            if (link.isHovered()) {
                // A new stratum before each hovered link puts it above the neighbours already
                // drawn in the widget pass.
                graphics.nextStratum();
                link.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }

        // the hint of the first hovered widget
        for (Map.Entry<AbstractWidget, Component> hint : this.hoverHints.entrySet()) {
            // Iteration follows insertion order, so only the earliest-added hovered widget shows a
            // tooltip.
            if (hint.getKey().isHovered()) {
                this.renderHoverHint(graphics, hint.getValue(), mouseX, mouseY);
                break;
            }
        }
    }

    /** Draws a boxed tooltip: the first paragraph in the accent colour, the others in the text colour. */
    private void renderHoverHint(GuiGraphicsExtractor graphics, Component hint, int mouseX, int mouseY) {
        // Parallel lists, with one colour entry per wrapped line.
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        int maxTextWidth = 200;

        // Each newline starts a new paragraph; every wrapped line of paragraph 0 gets the accent
        // colour and all later ones the text colour.
        String[] paragraphs = hint.getString().split("\n");
        for (int paragraph = 0; paragraph < paragraphs.length; paragraph++) {
            for (FormattedCharSequence line : this.font.split(Component.literal(paragraphs[paragraph]), maxTextWidth)) {
                lines.add(line);
                colours.add(paragraph == 0 ? Neon.ACCENT : Neon.TEXT);
            }
        }
        // If wrapping produced no lines, no box is drawn at all.
        if (lines.isEmpty()) {
            return;
        }

        int textWidth = 0;
        for (FormattedCharSequence line : lines) {
            textWidth = Math.max(textWidth, this.font.width(line));
        }
        int padding = 4;
        int boxWidth = textWidth + padding * 2;
        // Line pitch times count, minus the trailing gap, plus 4 px on each side. Two lines give
        // 10·2 − 1 + 8 = 27 px.
        int boxHeight = LINE_HEIGHT * lines.size() - 1 + padding * 2;

        int x = mouseX + 10;
        int y = mouseY + 12;
        // A box that would come within 4 px of the right edge flips to the cursor's left, but
        // never further left than x = 4.
        if (x + boxWidth > this.width - 4) {
            x = Math.max(4, mouseX - 10 - boxWidth);
        }
        // The same rule for the bottom: flip above the cursor, clamped to y = 4.
        if (y + boxHeight > this.height - 4) {
            y = Math.max(4, mouseY - 6 - boxHeight);
        }

        // raised over everything, including a hovered social link
        graphics.nextStratum();
        Neon.frame(graphics, x, y, x + boxWidth, y + boxHeight, Neon.BODY, Neon.ACCENT_DIM, false);

        int lineY = y + padding;
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(this.font, lines.get(i), x + padding, lineY, colours.get(i), false);
            lineY += LINE_HEIGHT;
        }
    }

    @Override
    public void onClose() {
        // Flushed before anything else, so changes made through the controls are written even when
        // there is no client to switch screens on.
        FrameGenConfig.flush();
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    private static Component targetLabel(int value) {
        if (value == MONITOR_STOP) {
            // A refresh rate of zero or less shows as "?" in the label.
            int refresh = FrameGenRuntime.monitorRefreshRate();
            return Component.translatable("framegen.option.target.monitor", refresh > 0 ? Integer.toString(refresh) : "?");
        }
        return Component.translatable("framegen.option.target", Integer.toString(value));
    }

    private static Component hudLabel() {
        return Component.translatable("framegen.option.hud",
                Component.translatable(FrameGenConfig.showOverlay() ? "options.on" : "options.off"));
    }
}
