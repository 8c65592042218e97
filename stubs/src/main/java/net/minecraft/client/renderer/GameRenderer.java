/*
 * Stand-in for Minecraft's game renderer (the game cannot be had here): owns the main render
 * target and draws a frame into it -- the world from the player's camera, then the GUI painted at
 * GUI size and laid over the world with alpha blending.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GameRenderer {
    public static final float FOV_DEGREES = 70.0f;
    public static final float NEAR = 0.05f;
    public static final float FAR = 256.0f;

    private static final String GUI_VERTEX = """
            #version 330 core
            out vec2 vUv;
            void main() {
                vec2 p = vec2(gl_VertexID == 1 ? 2.0 : 0.0, gl_VertexID == 2 ? 2.0 : 0.0);
                vUv = vec2(p.x, 1.0 - p.y);
                gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
            }
            """;
    private static final String GUI_FRAGMENT = """
            #version 330 core
            uniform sampler2D uGui;
            in vec2 vUv;
            out vec4 outColor;
            void main() {
                outColor = texture(uGui, vUv);
            }
            """;

    private final Minecraft minecraft;
    private final Lighting lighting = new Lighting();
    private final RenderTarget mainRenderTarget;
    private final CameraRenderState camera = new CameraRenderState();
    private final int guiProgram;
    private final int guiTexture;
    private final int emptyVao;

    public GameRenderer(Minecraft minecraft, Window window) {
        this.minecraft = minecraft;
        // The render target and the GUI texture keep the sizes the window had when this ran; this
        // stub has no resize, unlike the game, which resizes its render target when the window
        // changes size.
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        this.guiProgram = compileProgram(GUI_VERTEX, GUI_FRAGMENT);
        this.emptyVao = GL30.glGenVertexArrays();
        this.guiTexture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, guiTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Lighting lighting() {
        return lighting;
    }

    /** Draws the frame into the main render target: the world (when a level is loaded), then the GUI. */
    public void render(DeltaTracker deltaTracker) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainRenderTarget.framebuffer());
        GL11.glViewport(0, 0, mainRenderTarget.width, mainRenderTarget.height);
        LocalPlayer player = minecraft.player;
        if (minecraft.level != null && player != null) {
            renderWorld(deltaTracker, player);
        } else {
            GL11.glClearColor(0, 0, 0, 1);
            GL11.glClearDepth(0.0);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        }
        renderGui(deltaTracker);
    }

    private void renderWorld(DeltaTracker deltaTracker, LocalPlayer player) {
        lighting.setupFor(Lighting.Entry.LEVEL);
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        camera.pos = player.getPosition(partialTick).add(0, LocalPlayer.EYE_HEIGHT, 0);
        camera.yRot = player.getYRot();
        camera.xRot = player.getXRot();
        camera.depthFar = FAR;
        camera.isPanoramicMode = false;
        float aspect = (float) mainRenderTarget.width / mainRenderTarget.height;
        // Far and near swapped: reversed-Z, the near plane at depth 1 and the far plane at 0.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(FOV_DEGREES), aspect, FAR, NEAR);
        camera.projectionMatrix.set(projection);
        Matrix4f modelView = new Matrix4f().rotateX((float) Math.toRadians(camera.xRot))
                .rotateY((float) Math.toRadians(camera.yRot + 180.0f));
        minecraft.levelRenderer.extractLevel(minecraft.level, camera.pos);
        minecraft.levelRenderer.renderLevel(deltaTracker, camera, modelView, projection, false);
    }

    /**
     * The GUI is painted on the CPU into an image, and only its painted box is uploaded into one
     * texture and blended over the world as a full-screen triangle; the game instead draws GUI
     * geometry on the GPU.
     */
    private void renderGui(DeltaTracker deltaTracker) {
        Window window = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (minecraft.level != null) {
            minecraft.gui.extractRenderState(graphics, deltaTracker);
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            graphics.nextStratum();
            screen.extractRenderState(graphics, (int) minecraft.mouseHandler.guiX(), (int) minecraft.mouseHandler.guiY(),
                    deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        graphics.dispose();
        BufferedImage image = graphics.image();
        int width = image.getWidth();
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        // Only the rows and columns the GUI painted are uploaded and blended.
        int left = width;
        int right = -1;
        int top = -1;
        int bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] >>> 24 != 0) {
                int x = i % width;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = top < 0 ? i / width : top;
                bottom = i / width;
            }
        }
        if (right < 0) {
            return;
        }
        int scale = window.getGuiScale();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainRenderTarget.framebuffer());
        GL11.glViewport(0, 0, mainRenderTarget.width, mainRenderTarget.height);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, guiTexture);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, width);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, left);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, top);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, left, top, right + 1 - left, bottom + 1 - top,
                GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(left * scale, mainRenderTarget.height - (bottom + 1) * scale,
                (right + 1 - left) * scale, (bottom + 1 - top) * scale);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glColorMask(true, true, true, true);
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
        GL20.glUseProgram(guiProgram);
        GL20.glUniform1i(GL20.glGetUniformLocation(guiProgram, "uGui"), 0);
        GL30.glBindVertexArray(emptyVao);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /** Compiles and links a vertex and fragment shader pair, failing loudly. */
    static int compileProgram(String vertexSource, String fragmentSource) {
        int program = GL20.glCreateProgram();
        for (int type : new int[]{GL20.GL_VERTEX_SHADER, GL20.GL_FRAGMENT_SHADER}) {
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, type == GL20.GL_VERTEX_SHADER ? vertexSource : fragmentSource);
            GL20.glCompileShader(shader);
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException("shader compile failed: " + GL20.glGetShaderInfoLog(shader));
            }
            GL20.glAttachShader(program, shader);
            GL20.glDeleteShader(shader);
        }
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException("shader link failed: " + GL20.glGetProgramInfoLog(program));
        }
        return program;
    }

    public void close() {
        GL20.glDeleteProgram(guiProgram);
        GL30.glDeleteVertexArrays(emptyVao);
        GL11.glDeleteTextures(guiTexture);
        mainRenderTarget.destroyBuffers();
    }
}
