/*
 * Caches the HUD so it can be drawn over synthesised frames. beginCapture swaps the main target's
 * colour attachment for a private RGBA8 texture cleared to transparent, and the HUD then draws
 * into it. endCapture swaps the original attachment back and marks the cache valid. On synthesised
 * frames, composite draws that texture over the main framebuffer as one full-screen triangle with
 * premultiplied blending, and canReuse gates this. endOfFrame must run once per frame; all state
 * is static, and a GL failure sets broken, which stops caching until dispose clears it.
 */
package dev.zaldeto.framegen.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.zaldeto.framegen.FrameGen;
import dev.zaldeto.framegen.FrameGenConfig;

import java.nio.ByteBuffer;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Keeps the previously rendered HUD so it can be composited over synthesised frames.
 *
 * <p>Capture is done by redirecting the HUD's colour output into a dedicated texture
 * ({@link #beginCapture()}/{@link #endCapture()}) rather than by copying the finished main
 * framebuffer.
 */
public final class HudCache {
    /**
     * Compiled lazily by ensureResources together with emptyVao; null means not built yet or
     * disposed, and composite does nothing while it is null.
     */
    private static GlProgram compositeProgram;
    /** Dedicated, target-sized HUD colour layer. GL_RGBA8 has no sRGB and is not multisampled. */
    private static int layerTex;
    /**
     * Vertex array with no attributes: the vertex shader derives positions from gl_VertexID, but a
     * core-profile draw still needs some vertex array bound.
     */
    private static int emptyVao;

    /**
     * Size layerTex was allocated at; ensureResources compares the target's size with these to
     * decide whether to reallocate.
     */
    private static int width, height;
    /**
     * Set when the shader fails to compile or the layer attachment is incomplete; it blocks
     * capture and composite until dispose clears it.
     */
    private static boolean broken;

    /** Whether {@link #layerTex} holds a usable capture. */
    private static boolean valid;
    /**
     * True only between a successful beginCapture and endCapture or abortCapture; while true,
     * layerTex is the target's colour attachment and GlStateManagerMixin rewrites blend and mask
     * calls.
     */
    private static boolean capturing;
    /** Whether the current frame captured a HUD. */
    private static boolean capturedThisFrame;

    // Saved while a capture is in progress.
    private static int captureFbo;
    /**
     * Kept with captureFbo so end and abort can rebind that framebuffer and reattach this texture,
     * even if HUD drawing bound another framebuffer meanwhile.
     */
    private static int originalColorTex;
    private static final float[] savedClearColor = new float[4];

    private HudCache() {
    }

    /** Whether the last HUD can be composited over the frame being synthesised. */
    public static boolean canReuse() {
        // Every condition must hold. For example, a valid capture is still refused when a screen
        // is open or when another framebuffer is bound for drawing.
        if (!FrameGenConfig.cacheHud() || !valid || broken || layerTex == 0) return false;
        if (HudModCompat.hudCacheOwnedElsewhere()) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null) return false; // an open screen captures nothing of its own
        class_276 target = mc.method_1522();
        // field_1476 is compared with the bound draw framebuffer below, so 0 leaves nothing to
        // composite onto.
        if (target == null || target.field_1476 == 0) return false;
        // Only composite while the main target is the bound draw framebuffer.
        return GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
                == target.field_1476;
    }

    /**
     * Ends the frame: aborts an open capture, and drops the cache when a real frame captured no HUD.
     */
    public static void endOfFrame() {
        // A real frame ended while the capture was still open: discard what was drawn rather than
        // composite half a HUD.
        if (capturing) abortCapture();

        // A synthesised frame reuses the HUD it already holds - only a frame that genuinely painted
        // the HUD refreshes it.
        if (!capturedThisFrame && !FrameGenRuntime.isSynthesisedFrame()) valid = false;
        // Reset so the next frame starts with no capture recorded; otherwise this frame's capture
        // would keep a later HUD-less real frame valid.
        capturedThisFrame = false;
    }

    /**
     * Read by GlStateManagerMixin on every blend and colour-mask call, so it must stay false
     * outside a capture.
     */
    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Keeps the texture allocated but forces a fresh capture before the next reuse.
     */
    public static void invalidate() {
        valid = false;
    }

    /**
     * Clearing broken lets the next ensureResources rebuild the program, VAO and texture, giving a
     * previous failure another try.
     */
    public static void dispose() {
        release();
        if (compositeProgram != null) {
            compositeProgram.close();
            compositeProgram = null;
        }
        if (emptyVao != 0) {
            GL30.glDeleteVertexArrays(emptyVao);
            emptyVao = 0;
        }
        broken = false;
    }

    /**
     * Redirects the HUD's colour output into a dedicated texture so the complete HUD can be cached
     * cleanly.
     */
    public static void beginCapture() {
        // An unfinished earlier capture is undone first, so its original texture is reattached
        // before captureFbo and originalColorTex are overwritten.
        if (capturing) abortCapture();
        // Returning here without decline leaves valid untouched; canReuse checks the same
        // conditions, so nothing stale is composited.
        if (broken || !FrameGenConfig.cacheHud()) return;
        // Another mod already caches the HUD.
        if (HudModCompat.hudCacheOwnedElsewhere()) return;
        // No capture while a screen is open.
        if (class_310.method_1551().field_1755 != null) {
            decline();
            return;
        }

        class_276 target = class_310.method_1551().method_1522();
        // May compile the shader or reallocate layerTex to field_1482 by field_1481; nothing has
        // been redirected yet, so declining is enough on failure.
        if (!ensureResources(target.field_1482, target.field_1481)) {
            decline();
            return;
        }

        captureFbo = target.field_1476;
        originalColorTex = target.method_30277();
        if (captureFbo == 0 || originalColorTex == 0) {
            decline(); // nothing to render into
            return;
        }
        // Only redirect when the main target is the bound draw framebuffer.
        if (GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) != captureFbo) {
            decline(); // something else is bound - the HUD must keep drawing where it points
            return;
        }

        // The target framebuffer is known to be bound, so this swaps its colour attachment; from
        // here on, HUD draws land in layerTex.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, layerTex, 0);

        // On an incomplete framebuffer, the original texture goes back at once so the game keeps
        // rendering into its own target, and caching stays off.
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    originalColorTex, 0);
            FrameGen.LOGGER.error("FrameGen: HUD layer attachment incomplete (0x{}), HUD caching disabled",
                    Integer.toHexString(status));
            broken = true;
            decline();
            return;
        }

        // Clear the layer to transparent, then put the caller's clear colour back.
        savedClearColor[0] = 0;
        // Reads the caller's clear colour into the array so it can be put back after the
        // transparent clear.
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, savedClearColor);
        // Pixels the HUD never touches keep alpha 0, so the composite leaves the frame beneath
        // them visible.
        GlStateManager._clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // A scissor test or partial colour mask would otherwise limit the clear.
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GlStateManager._clearColor(savedClearColor[0], savedClearColor[1], savedClearColor[2], savedClearColor[3]);

        // Set only after the swap and clear succeeded; every early return above leaves it false,
        // so endCapture and abortCapture then do nothing.
        capturing = true;
    }

    public static void endCapture() {
        if (!capturing) return;
        capturing = false;
        // Binds captureFbo explicitly because the HUD may have left another framebuffer bound.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, captureFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                originalColorTex, 0);
        // Both flags are set so that endOfFrame keeps this capture for the synthesised frames that
        // follow.
        valid = true;
        capturedThisFrame = true;
    }

    /** Gives up on caching for this frame: the real HUD was not captured, so nothing may be reused. */
    private static void decline() {
        // Clearing capturedThisFrame as well makes endOfFrame treat the frame as HUD-less.
        valid = false;
        capturedThisFrame = false;
    }

    /** Restores the attachment without keeping the half-drawn capture. */
    public static void abortCapture() {
        if (!capturing) return;
        capturing = false;
        valid = false; // a partial capture is worse than none
        // Same rebind and reattach as endCapture, but valid stays false, so the half-drawn layer
        // is never composited.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, captureFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                originalColorTex, 0);
    }

    /**
     * Composites the cached HUD over the current main framebuffer. The layer holds premultiplied
     * alpha, so it goes on with a premultiplied source-over blend.
     */
    public static void composite() {
        // valid is not checked here; canReuse is the gate callers use before compositing.
        if (broken || layerTex == 0 || compositeProgram == null) return;

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // A scissor test would clip the composite and a partial colour mask would freeze some channels.
        RenderSystem.disableScissor();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.enableBlend();
        // Premultiplied source-over for colour and alpha.
        GlStateManager._blendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

        compositeProgram.use();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(layerTex);
        // The sampler reads texture unit 0, which layerTex was just bound to.
        compositeProgram.setInt("uHud", 0);

        // Bind the empty VAO directly through GL and put the caller's binding back afterwards.
        int previousVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        GL30.glBindVertexArray(emptyVao);
        // Three vertices with no buffers; the shader places them so one triangle covers the whole
        // screen.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        GL30.glBindVertexArray(previousVao);

        // Restore the neutral state Minecraft uses between passes.
        GL20.glUseProgram(0);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    /**
     * Example: a 1920 by 1080 target matching the stored size returns true with no GL work; after
     * a resize to 1280 by 720, the old texture is freed, a new one is allocated and valid drops.
     */
    private static boolean ensureResources(int targetWidth, int targetHeight) {
        if (broken || targetWidth <= 0 || targetHeight <= 0) return false;
        if (compositeProgram == null) {
            try {
                // The program and VAO do not depend on size, so they are created once per dispose
                // cycle; a compile failure turns caching off.
                compositeProgram = GlProgram.compile("framegen:hud", VERTEX_SHADER, FRAGMENT_SHADER, "outColor");
                emptyVao = GL30.glGenVertexArrays();
            } catch (RuntimeException e) {
                FrameGen.LOGGER.error("FrameGen: HUD cache shader failed, HUD caching disabled", e);
                broken = true;
                return false;
            }
        }
        if (layerTex != 0 && targetWidth == width && targetHeight == height) return true;

        // Only the texture is freed here; the program and VAO survive resizes.
        release();
        width = targetWidth;
        height = targetHeight;

        // Allocated with no data, so its contents are undefined until beginCapture clears it.
        layerTex = GL11.glGenTextures();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(layerTex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // A single mip level.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_BASE_LEVEL, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // GL_SRGB8_ALPHA8 would decode on sample; the value is composited straight as a colour.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // Unbinding keeps later texture calls on unit 0 from changing layerTex.
        GlStateManager._bindTexture(0);

        valid = false; // a fresh texture holds no capture
        return true;
    }

    /**
     * Frees only the texture, and valid drops because no capture is left.
     */
    private static void release() {
        if (layerTex != 0) {
            GL11.glDeleteTextures(layerTex);
            layerTex = 0;
        }
        valid = false;
    }

    // Full-screen triangle generated from gl_VertexID, so no vertex buffer is needed.
    private static final String VERTEX_SHADER = """
            #version 150 core

            out vec2 vUv;

            void main() {
                vec2 p = vec2(gl_VertexID == 1 ? 2.0 : 0.0,
                              gl_VertexID == 2 ? 2.0 : 0.0);
                vUv = p;
                gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    /**
     * Passes texels through unchanged, since the layer is already premultiplied and composite's
     * blend does the mixing; vertices (0,0), (2,0) and (0,2) map to clip (-1,-1), (3,-1) and
     * (-1,3), so vUv runs from 0 to 1 across the screen.
     */
    private static final String FRAGMENT_SHADER = """
            #version 150 core

            uniform sampler2D uHud;

            in vec2 vUv;

            out vec4 outColor;

            void main() {
                outColor = texture(uHud, vUv);
            }
            """;
}
