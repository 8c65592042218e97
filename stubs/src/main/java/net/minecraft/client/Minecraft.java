/*
 * Stand-in for the Minecraft client (the game cannot be had here): the window, the frame loop, a
 * flat level with the player standing in it, the GUI and the player's input. Each frame polls
 * input, runs the client ticks that are due (20 per second), turns the camera, draws the world and
 * the GUI into the main render target, and presents it.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final long TICK_NANOS = 50_000_000L;
    private static final int MAX_TICKS_PER_FRAME = 3;
    /** Turning speed of the arrow keys, in degrees per second. */
    private static final float TURN_PER_SECOND = 90.0f;

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final DeltaTracker deltaTracker = runsNormally -> this.partialTick;
    private float partialTick;
    private long lastFrameNanos;
    private long tickNanos;
    private long fpsWindowStart;
    private int framesInWindow;
    private int fps;
    private boolean screenshotRequested;
    private boolean stopped;

    /** Opens the window and sets up the renderers and input; no level is loaded yet. */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(1280, 720, "Minecraft");
        this.options = new Options(gameDirectory);
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this, window);
        this.levelRenderer = new LevelRenderer(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        GLFW.glfwSetKeyCallback(window.handle(), keyboardHandler::keyPress);
        GLFW.glfwSetCursorPosCallback(window.handle(), mouseHandler::onMove);
        GLFW.glfwSetMouseButtonCallback(window.handle(), mouseHandler::onButton);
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

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    /** Frames shown in the last whole second. */
    public int getFps() {
        return fps;
    }

    /** Creates the level and the player standing in it at spawn, facing +z. */
    public void loadLevel() {
        if (level != null) {
            unloadLevel();
        }
        level = new ClientLevel();
        player = new LocalPlayer();
        player.moveTo(0.5, 0.0, 0.5);
    }

    private void unloadLevel() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        level = null;
        player = null;
    }

    /** Runs frames until the window is closed, then stops the client. */
    public void run() {
        if (level == null) {
            loadLevel();
        }
        while (!window.shouldClose()) {
            runFrame();
        }
        stop();
    }

    /** One whole frame: input, due ticks, camera, world, GUI, screenshot, present. */
    public void runFrame() {
        GLFW.glfwPollEvents();
        long now = System.nanoTime();
        long elapsed = lastFrameNanos == 0L ? 0L : now - lastFrameNanos;
        lastFrameNanos = now;
        tickNanos += elapsed;
        for (int ticks = 0; tickNanos >= TICK_NANOS; ticks++) {
            if (ticks == MAX_TICKS_PER_FRAME) {
                tickNanos %= TICK_NANOS;
                break;
            }
            tickNanos -= TICK_NANOS;
            tick();
        }
        partialTick = (float) tickNanos / TICK_NANOS;
        turnCamera(Math.min(elapsed / 1.0e9f, 0.25f));

        gameRenderer.render(deltaTracker);
        if (screenshotRequested) {
            screenshotRequested = false;
            saveScreenshot();
        }
        window.updateDisplay();

        framesInWindow++;
        if (now - fpsWindowStart >= 1_000_000_000L) {
            fps = framesInWindow;
            framesInWindow = 0;
            fpsWindowStart = now;
        }
    }

    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (player != null) {
            player.tick(axis(GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_S), axis(GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_A));
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void turnCamera(float seconds) {
        if (player != null) {
            float step = TURN_PER_SECOND * seconds;
            player.setYRot(player.getYRot() + step * axis(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_LEFT));
            player.setXRot(player.getXRot() + step * axis(GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP));
        }
    }

    /** +1 while only the first key is held, -1 while only the second is, else 0; none while a screen is open. */
    private float axis(int positiveKey, int negativeKey) {
        if (gui.screen() != null) {
            return 0;
        }
        return (keyboardHandler.isKeyDown(positiveKey) ? 1 : 0) - (keyboardHandler.isKeyDown(negativeKey) ? 1 : 0);
    }

    /** Asks for a screenshot of the next finished frame. */
    void requestScreenshot() {
        screenshotRequested = true;
    }

    /** Writes the main render target, world and GUI, to screenshots/ as a PNG. */
    private void saveScreenshot() {
        RenderTarget target = gameRenderer.mainRenderTarget();
        int width = target.width;
        int height = target.height;
        ByteBuffer pixels = MemoryUtil.memAlloc(width * height * 4);
        try {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.framebuffer());
            GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
            GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = ((height - 1 - y) * width + x) * 4;
                    image.setRGB(x, y, (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | pixels.get(i + 2) & 0xFF);
                }
            }
            File directory = new File(gameDirectory, "screenshots");
            directory.mkdirs();
            String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
            File file = new File(directory, name + ".png");
            for (int n = 1; file.exists(); n++) {
                file = new File(directory, name + "_" + n + ".png");
            }
            ImageIO.write(image, "png", file);
            LOGGER.info("Saved screenshot as {}", file.getAbsolutePath());
        } catch (IOException e) {
            LOGGER.warn("Couldn't save screenshot", e);
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    /** Unloads the level, fires the client-stopping and game-shutdown events, and closes the window. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (level != null) {
            unloadLevel();
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
        levelRenderer.close();
        gameRenderer.close();
        window.close();
    }
}
