/*
 * Stand-in for Minecraft's GUI state (the game cannot be had here): the HUD and the open screen.
 * Opening a screen sizes it, runs its init, then fires both loaders' screen-init events. The HUD is
 * the registered HUD elements, Forge's GUI event, the F3 debug text and the overlay message.
 */
package net.minecraft.client.gui;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            int width = minecraft.getWindow().getGuiScaledWidth();
            int height = minecraft.getWindow().getGuiScaledHeight();
            screen.init(minecraft, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, width, height);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    /** Draws the HUD of a loaded level; the open screen is drawn over it by the caller. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, deltaTracker);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
        Font font = minecraft.font;
        if (minecraft.getDebugOverlay().showDebugScreen() && minecraft.player != null) {
            Vec3 pos = minecraft.player.position();
            List<String> lines = List.of(
                    "Minecraft stand-in (" + minecraft.getFps() + " fps)",
                    String.format("XYZ: %.3f / %.5f / %.3f", pos.x, pos.y, pos.z),
                    String.format("Facing: yaw %.1f, pitch %.1f", minecraft.player.getYRot(), minecraft.player.getXRot()),
                    "Chunks: " + minecraft.level.loadedChunkCount());
            for (int i = 0; i < lines.size(); i++) {
                int y = 2 + i * font.lineHeight;
                graphics.fill(1, y - 1, 3 + font.width(lines.get(i)), y + font.lineHeight - 1, 0x90505050);
            }
            for (int i = 0; i < lines.size(); i++) {
                graphics.text(font, lines.get(i), 2, 2 + i * font.lineHeight, 0xFFE0E0E0, false);
            }
        }
        Component message = hud.overlayMessage();
        if (message != null) {
            graphics.centeredText(font, message, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
        }
    }
}
