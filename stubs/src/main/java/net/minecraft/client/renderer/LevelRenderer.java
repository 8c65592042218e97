/*
 * Stand-in for Minecraft's level renderer (the game cannot be had here): a plain scene -- a large
 * checkered ground and a few coloured boxes near spawn -- drawn with one small shader,
 * camera-relative and with reversed-Z depth (depth cleared to 0, GL_GREATER). extractLevel fills
 * the frame's LevelRenderState before renderLevel is called.
 */
package net.minecraft.client.renderer;

import java.nio.FloatBuffer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public class LevelRenderer {
    private static final float GROUND_HALF_SIZE = 2048.0f;
    /** Boxes near spawn: minX, minZ, maxX, maxZ, height, then the colour as red, green, blue. */
    private static final float[][] BOXES = {
            {-4, 6, -2, 8, 2, 0.85f, 0.2f, 0.2f},
            {1, 8, 3, 10, 4, 0.2f, 0.4f, 0.9f},
            {5, 4, 6, 5, 1, 0.95f, 0.85f, 0.2f},
            {-9, 12, -6, 15, 6, 0.9f, 0.9f, 0.9f},
            {7, 14, 10, 16, 3, 0.7f, 0.3f, 0.8f},
            {-6, -6, -5, -5, 2, 0.95f, 0.55f, 0.15f},
            {8, -3, 9, -2, 5, 0.2f, 0.75f, 0.7f},
    };
    /** Floats per vertex: position, normal, colour (alpha 0 marks the checkered ground). */
    private static final int STRIDE = 10;

    private static final String VERTEX = """
            #version 330 core
            layout(location = 0) in vec3 aPos;
            layout(location = 1) in vec3 aNormal;
            layout(location = 2) in vec4 aColor;
            uniform mat4 uProjection;
            uniform mat4 uModelView;
            uniform vec3 uCamera;
            out vec3 vWorld;
            out vec3 vRelative;
            out vec3 vNormal;
            out vec4 vColor;
            void main() {
                vWorld = aPos;
                vRelative = aPos - uCamera;
                vNormal = aNormal;
                vColor = aColor;
                gl_Position = uProjection * uModelView * vec4(vRelative, 1.0);
            }
            """;
    private static final String FRAGMENT = """
            #version 330 core
            uniform vec3 uLight;
            uniform vec3 uSky;
            uniform float uFogEnd;
            in vec3 vWorld;
            in vec3 vRelative;
            in vec3 vNormal;
            in vec4 vColor;
            out vec4 outColor;
            void main() {
                vec3 color = vColor.rgb;
                if (vColor.a < 0.5) {
                    float checker = mod(floor(vWorld.x) + floor(vWorld.z), 2.0);
                    color = mix(vec3(0.36, 0.62, 0.27), vec3(0.29, 0.5, 0.21), checker);
                }
                color *= 0.55 + 0.45 * max(dot(normalize(vNormal), uLight), 0.0);
                float fog = smoothstep(uFogEnd * 0.4, uFogEnd, length(vRelative.xz));
                outColor = vec4(mix(color, uSky, fog), 1.0);
            }
            """;
    private static final float[] SKY = {0.55f, 0.72f, 1.0f};

    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final Minecraft minecraft;
    private final int program;
    private final int vao;
    private final int vbo;
    private final int vertexCount;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.program = GameRenderer.compileProgram(VERTEX, FRAGMENT);
        FloatBuffer vertices = MemoryUtil.memAllocFloat((6 + BOXES.length * 30) * STRIDE);
        float h = GROUND_HALF_SIZE;
        quad(vertices, new float[]{-h, 0, -h, h, 0, -h, h, 0, h, -h, 0, h}, 0, 1, 0, 0, 0, 0, 0);
        for (float[] b : BOXES) {
            box(vertices, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7]);
        }
        vertices.flip();
        this.vertexCount = vertices.limit() / STRIDE;
        this.vao = GL30.glGenVertexArrays();
        this.vbo = GL15.glGenBuffers();
        GL30.glBindVertexArray(vao);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertices, GL15.GL_STATIC_DRAW);
        MemoryUtil.memFree(vertices);
        int[] sizes = {3, 3, 4};
        for (int i = 0, offset = 0; i < sizes.length; offset += sizes[i], i++) {
            GL20.glEnableVertexAttribArray(i);
            GL20.glVertexAttribPointer(i, sizes[i], GL11.GL_FLOAT, false, STRIDE * 4, offset * 4L);
        }
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    private static void box(FloatBuffer out, float x0, float z0, float x1, float z1, float y1, float r, float g, float b) {
        quad(out, new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0}, 0, 1, 0, r, g, b, 1);
        quad(out, new float[]{x0, 0, z0, x1, 0, z0, x1, y1, z0, x0, y1, z0}, 0, 0, -1, r, g, b, 1);
        quad(out, new float[]{x0, 0, z1, x1, 0, z1, x1, y1, z1, x0, y1, z1}, 0, 0, 1, r, g, b, 1);
        quad(out, new float[]{x0, 0, z0, x0, 0, z1, x0, y1, z1, x0, y1, z0}, -1, 0, 0, r, g, b, 1);
        quad(out, new float[]{x1, 0, z0, x1, 0, z1, x1, y1, z1, x1, y1, z0}, 1, 0, 0, r, g, b, 1);
    }

    /** Two triangles over four corners given in order around the quad. */
    private static void quad(FloatBuffer out, float[] corners, float nx, float ny, float nz, float r, float g, float b, float a) {
        for (int corner : new int[]{0, 1, 2, 0, 2, 3}) {
            out.put(corners, corner * 3, 3).put(nx).put(ny).put(nz).put(r).put(g).put(b).put(a);
        }
    }

    /**
     * Fills this frame's render state: reset, then the chunks that loaded and unloaded around the
     * position. A still world leaves everything else empty.
     */
    public void extractLevel(ClientLevel level, Vec3 position) {
        // Only the chunk lists are filled; section updates, entities and the reset flags stay as
        // reset left them, whereas the game extracts entity render states from the level each
        // frame.
        levelRenderState.reset();
        level.updateLoadedChunks(position, levelRenderState.chunkLoadingRenderState.addedLoadedChunks,
                levelRenderState.chunkLoadingRenderState.removedLoadedChunks);
    }

    /** Clears the bound target (sky colour, depth 0) and draws the scene into it. */
    public void renderLevel(DeltaTracker deltaTracker, CameraRenderState camera, Matrix4fc modelView,
                            Matrix4f projection, boolean consistentDepthRequired) {
        // deltaTracker and consistentDepthRequired are ignored, and the same fixed ground and
        // boxes are drawn whatever the level holds, unlike the game, which draws the blocks of the
        // level's loaded chunks.
        GL11.glColorMask(true, true, true, true);
        GL11.glDepthMask(true);
        GL11.glClearColor(SKY[0], SKY[1], SKY[2], 1.0f);
        GL11.glClearDepth(0.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_GREATER);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        GL20.glUseProgram(program);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrix = stack.mallocFloat(16);
            GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "uProjection"), false, projection.get(matrix));
            GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "uModelView"), false, modelView.get(matrix));
        }
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "uCamera"),
                (float) camera.pos.x, (float) camera.pos.y, (float) camera.pos.z);
        Vector3f light = minecraft.gameRenderer.lighting().direction();
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "uLight"), light.x, light.y, light.z);
        GL20.glUniform3f(GL20.glGetUniformLocation(program, "uSky"), SKY[0], SKY[1], SKY[2]);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "uFogEnd"), camera.depthFar);
        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertexCount);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }

    public void close() {
        GL20.glDeleteProgram(program);
        GL30.glDeleteVertexArrays(vao);
        GL15.glDeleteBuffers(vbo);
    }
}
