/*
 * A 22 px square link in the neon style, marked with its site's initial. A press opens the site's
 * address; hint() is the hover text, the site's name on the first line and its address on the next.
 */
package dev.zaldeto.framegen.client;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** One of the social links along the bottom of the FrameGen screen. */
public final class NeonLinkButton extends AbstractButton {
    /** Neighbours sit 21 px apart, so their edges overlap by one pixel. */
    private static final int SIZE = 22;

    private final String initial;
    private final String address;

    private NeonLinkButton(int x, int y, String site, String initial, String address) {
        super(x, y, SIZE, SIZE, Component.translatable("framegen.link." + site));
        this.initial = initial;
        this.address = address;
    }

    public static NeonLinkButton telegram(int x, int y) {
        return new NeonLinkButton(x, y, "telegram", "T", "https://t.me/");
    }

    public static NeonLinkButton curseForge(int x, int y) {
        return new NeonLinkButton(x, y, "curseforge", "C", "https://www.curseforge.com/");
    }

    public static NeonLinkButton gitHub(int x, int y) {
        return new NeonLinkButton(x, y, "github", "G", "https://github.com/");
    }

    /** The hover hint, which is also the button's message: the site's name, a line break, then its address. */
    public Component hint() {
        return this.getMessage();
    }

    @Override
    public void onPress(InputWithModifiers input) {
        Util.getPlatform().openUri(this.address);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        boolean hovered = this.isHovered();
        Neon.frame(graphics, x, y, x + SIZE, y + SIZE,
                hovered ? Neon.BODY_HOVER : Neon.BODY, hovered ? Neon.ACCENT : Neon.ACCENT_DIM, hovered);
        graphics.centeredText(Minecraft.getInstance().font, Component.literal(this.initial),
                x + SIZE / 2, y + (SIZE - 8) / 2, hovered ? Neon.ACCENT : Neon.TEXT);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
