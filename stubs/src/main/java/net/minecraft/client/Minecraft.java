/*
 * Stand-in for the Minecraft client (the game cannot be had here). SKELETON.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font;
    public final GameRenderer gameRenderer;
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        this.window = new Window();
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }
}
