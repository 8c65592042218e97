/*
 * Connects the player to FrameGen's controls. Each client tick drains queued presses of two key
 * bindings: one toggles frame generation through FrameGenRuntime and shows an on/off message, the
 * other opens FrameGenScreen. A factory builds a button that opens the same screen from another
 * screen. The HUD hook draws FrameGenOverlay when the config allows it and a level, font and GUI
 * exist. All members are static, and the only state that changes is the one-time logging flag.
 */
package dev.zaldeto.framegen.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zaldeto.framegen.FrameGen;
import dev.zaldeto.framegen.FrameGenConfig;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * Client-side event handlers: the hotkeys, the settings button and the HUD overlay.
 */
public final class ClientEvents {

    /** Registers controls under their own category so they show up together in the key binding screen. */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("framegen", "controls"));

    /** Hotkey that toggles frame generation without going through the settings screen. */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.framegen.toggle",
            InputConstants.Type.KEYBOARD,
            InputConstants.KEY_B,
            CATEGORY);

    /** Hotkey that opens the configuration screen while no other screen is open. */
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.framegen.settings",
            InputConstants.Type.KEYBOARD,
            InputConstants.KEY_C,
            CATEGORY);

    /** Whether the first attachment of the settings button has been logged. */
    private static boolean loggedButton;

    /**
     * Private, so no instance can be created outside the class.
     */
    private ClientEvents() {}

    /**
     * Fabric: registers both hotkeys and the tick, HUD, screen-init and client-stopping hooks, and
     * arms the GL diagnostics once.
     */
    public static void register() {
        KeyMappingHelper.registerKeyMapping(TOGGLE_KEY);
        KeyMappingHelper.registerKeyMapping(SETTINGS_KEY);
        ClientTickEvents.END_CLIENT_TICK.register(ClientEvents::onClientTickEnd);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("framegen", "overlay"),
                (graphics, deltaTracker) -> onHudRender(graphics));
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof VideoSettingsScreen) {
                Screens.getButtons(screen).add(createSettingsButton(screen));
            }
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> FrameGenRuntime.shutdown());
        GlDiag.rearm();
    }

    /** Forge, mod bus: registers both hotkeys. */
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
        event.register(SETTINGS_KEY);
    }

    /** Forge: polls the hotkeys once per tick, after the game has processed it. */
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            onClientTickEnd(Minecraft.getInstance());
        }
    }

    /** Forge: history from an unloaded level is of no use to the next one. */
    public static void onLevelUnload(LevelEvent.Unload event) {
        FrameGenRuntime.invalidate();
    }

    /** Forge: releases frame generation's GL resources as the game shuts down. */
    public static void onGameShuttingDown(GameShuttingDownEvent event) {
        FrameGenRuntime.shutdown();
    }

    /** Forge: adds the settings button to the Video Settings screen. */
    public static void onScreenInitPost(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof VideoSettingsScreen) {
            event.addListener(createSettingsButton(event.getScreen()));
        }
    }

    /** Forge: draws the overlay once the HUD is drawn. */
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        onHudRender(event.getGuiGraphics());
    }

    /** Runs once per client tick, after the game has processed it. Polls the hotkeys. */
    public static void onClientTickEnd(Minecraft mc) {
        boolean toggledThisTick = false;
        // consumeClick yields one queued press per call, so the loop drains every press since the
        // last tick. Two presses in one tick toggle twice and end on the original state.
        while (TOGGLE_KEY.consumeClick()) {
            FrameGenRuntime.toggle();
            toggledThisTick = true;
        }
        // The message is set once, after all toggles, so it reads the final state rather than each
        // step.
        if (toggledThisTick && mc.gui != null) {
            mc.gui.hud.setOverlayMessage(
                    Component.translatable(FrameGenRuntime.isEnabled() ? "framegen.message.on" : "framegen.message.off"),
                    false);
        }
        // Presses are drained even while a screen is open, so they do not pile up and fire later.
        while (SETTINGS_KEY.consumeClick()) {
            // Only while no screen is open, so it never stacks on top of another menu.
            if (mc.gui.screen() == null) {
                mc.gui.setScreen(new FrameGenScreen(null));
            }
        }
    }

    /**
     * Builds the button that opens the FrameGen settings from the given screen.
     *
     * @param owner the screen the button opens FrameGen from
     */
    public static NeonButton createSettingsButton(Screen owner) {
        // The flag is static and never reset, so only the first screen the button is built for is
        // logged.
        if (!loggedButton) {
            loggedButton = true;
            FrameGen.LOGGER.info("FrameGen: settings button attached to {}", owner.getClass().getName());
        }
        // The button sits 6 px from the left and 26 px above the owner's bottom edge, which leaves
        // a 6 px margin below its 20 px height. owner.height is read here, so the owner must
        // already be sized. The callback captures owner and hands it to FrameGenScreen.
        return new NeonButton(6, owner.height - 26, 100, 20,
                Component.translatable("framegen.button.open"),
                b -> Minecraft.getInstance().gui.setScreen(new FrameGenScreen(owner)));
    }

    /**
     * Draws the performance overlay in the top left of the HUD.
     *
     * <p>Suppressed while the F3 debug screen is open.</p>
     */
    public static void onHudRender(GuiGraphicsExtractor guiGraphics) {
        // Each check returns early, so nothing is drawn when the overlay is off or no world is
        // loaded, for example on the title screen.
        if (!FrameGenConfig.showOverlay()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.font == null || mc.gui == null) return;
        // The F3 screen owns the top corner while it is open.
        if (mc.getDebugOverlay().showDebugScreen()) return;
        FrameGenOverlay.render(guiGraphics, mc.font);
    }
}
