package dev.zaldeto.framegen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.zaldeto.framegen.client.FrameGenRuntime;

import net.fabricmc.loader.impl.FabricClientBoot;
import net.fabricmc.loader.impl.launch.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLClientBoot;
import net.minecraftforge.fml.loading.launch.FMLClientLauncher;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/** Starts the stand-in client in a fresh game directory as a loader does, and drives it like a player. */
public final class TestClient {
    private TestClient() {
    }

    /** The Fabric start, with the given lines as config/framegen.properties (none: no file). */
    public static Minecraft fabric(String... settings) throws Exception {
        Minecraft minecraft = FabricClientBoot.init(gameDir(settings), FabricClientLauncher.clientEntrypoints());
        minecraft.loadLevel();
        minecraft.runFrame(); // the first frame sets up the mod's GL resources and runs no tick
        return minecraft;
    }

    /** The Forge start on the given dist, with the given settings lines; null on the dedicated server. */
    public static Minecraft forge(String dist, String... settings) throws Exception {
        Minecraft minecraft = FMLClientBoot.init(gameDir(settings), dist, FMLClientLauncher.findModClass());
        if (minecraft != null) {
            minecraft.loadLevel();
            minecraft.runFrame();
        }
        return minecraft;
    }

    private static Path gameDir(String... settings) throws Exception {
        Path dir = Files.createTempDirectory("framegen");
        Files.writeString(dir.resolve("options.txt"), "enableVsync:false\n");
        if (settings.length > 0) {
            Files.createDirectories(dir.resolve("config"));
            Files.write(dir.resolve("config/framegen.properties"), List.of(settings));
        }
        return dir;
    }

    /** Runs frames for at least the given time; 60 ms holds at least one client tick. */
    public static void runFor(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        do {
            Minecraft.getInstance().runFrame();
        } while (System.nanoTime() < end);
    }

    /**
     * Runs frames, walking forward or standing still, until one is generated, for at most 20 s:
     * a software renderer warps slowly, and how fast varies with the machine's load.
     */
    public static boolean generateOne(boolean walking) {
        hold(GLFW.GLFW_KEY_W, walking);
        long end = System.nanoTime() + 20_000_000_000L;
        do {
            Minecraft.getInstance().runFrame();
        } while (!FrameGenRuntime.isSynthesisedFrame() && System.nanoTime() < end);
        hold(GLFW.GLFW_KEY_W, false);
        return FrameGenRuntime.isSynthesisedFrame();
    }

    /** Presses and releases a key, then lets a tick pass. */
    public static void press(int key) {
        hold(key, true);
        hold(key, false);
        runFor(120);
    }

    public static void hold(int key, boolean down) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().handle(), key, 0,
                down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /** Moves the mouse to a point in GUI pixels. */
    public static void hover(double guiX, double guiY) {
        Minecraft minecraft = Minecraft.getInstance();
        int scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(minecraft.getWindow().handle(), guiX * scale, guiY * scale);
    }

    public static void mouse(boolean down) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onButton(minecraft.getWindow().handle(), GLFW.GLFW_MOUSE_BUTTON_LEFT,
                down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    public static void click(double guiX, double guiY) {
        hover(guiX, guiY);
        mouse(true);
        mouse(false);
    }

    /** The shown frame's colour at a GUI pixel, as 0xRRGGBB. */
    public static int pixel(int guiX, int guiY) {
        Minecraft minecraft = Minecraft.getInstance();
        int scale = minecraft.getWindow().getGuiScale();
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, minecraft.gameRenderer.mainRenderTarget().framebuffer());
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer rgba = stack.malloc(4);
            GL11.glReadPixels(guiX * scale, minecraft.getWindow().getHeight() - 1 - guiY * scale, 1, 1,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
            return (rgba.get(0) & 0xFF) << 16 | (rgba.get(1) & 0xFF) << 8 | rgba.get(2) & 0xFF;
        }
    }

    public interface Action {
        void run() throws Exception;
    }

    /** What is logged while the action runs. */
    public static String log(Action action) throws Exception {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        original.print(captured);
        return captured.toString();
    }
}
