/*
 * One linked GLSL program. compile() builds the vertex and fragment stages, binds each named
 * fragment output to the colour attachment of its place in the list before linking, and on a
 * compile or link failure deletes what it made and throws with the info log. Uniforms are set by
 * name on the program in use; a name the linker dropped is skipped.
 */
package dev.zaldeto.framegen.client;

import com.mojang.renderpearl.backend.opengl.GlStateManager;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

/**
 * A compiled and linked shader program with uniform setters.
 */
public final class GlProgram {
    private final String name;
    private final int id;
    /** Uniform locations by name, looked up once each; -1 marks a name the linker dropped. */
    private final Map<String, Integer> locations = new HashMap<>();

    private GlProgram(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /**
     * @param outputs the fragment outputs, in the order of the colour attachments they write
     * @throws RuntimeException naming the program, with the driver's log, when a stage fails to
     *     compile or the program fails to link
     */
    public static GlProgram compile(String name, String vertexSource, String fragmentSource, String... outputs) {
        int vertex = compileStage(name, GL20.GL_VERTEX_SHADER, vertexSource);
        int fragment;
        try {
            fragment = compileStage(name, GL20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GL20.glDeleteShader(vertex);
            throw e;
        }
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        // #version 150 has no layout qualifiers, so the outputs are placed before linking.
        for (int i = 0; i < outputs.length; i++) {
            GL30.glBindFragDataLocation(program, i, outputs[i]);
        }
        GL20.glLinkProgram(program);
        GL20.glDetachShader(program, vertex);
        GL20.glDetachShader(program, fragment);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(program);
            GL20.glDeleteProgram(program);
            throw new RuntimeException("Program " + name + " failed to link: " + log);
        }
        return new GlProgram(name, program);
    }

    private static int compileStage(String name, int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            String stage = type == GL20.GL_VERTEX_SHADER ? "vertex" : "fragment";
            throw new RuntimeException("Program " + name + ": " + stage + " shader failed to compile: " + log);
        }
        return shader;
    }

    public void use() {
        GlStateManager._glUseProgram(this.id);
    }

    private int location(String uniform) {
        return this.locations.computeIfAbsent(uniform, key -> GL20.glGetUniformLocation(this.id, key));
    }

    public void setInt(String uniform, int value) {
        int location = location(uniform);
        if (location >= 0) {
            GL20.glUniform1i(location, value);
        }
    }

    public void setFloat(String uniform, float value) {
        int location = location(uniform);
        if (location >= 0) {
            GL20.glUniform1f(location, value);
        }
    }

    public void setVec2(String uniform, float x, float y) {
        int location = location(uniform);
        if (location >= 0) {
            GL20.glUniform2f(location, x, y);
        }
    }

    public void setVec3(String uniform, float x, float y, float z) {
        int location = location(uniform);
        if (location >= 0) {
            GL20.glUniform3f(location, x, y, z);
        }
    }

    public void setIVec2(String uniform, int x, int y) {
        int location = location(uniform);
        if (location >= 0) {
            GL20.glUniform2i(location, x, y);
        }
    }

    public void setMatrix(String uniform, Matrix4f matrix) {
        int location = location(uniform);
        if (location < 0) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer buffer = stack.mallocFloat(16);
            matrix.get(buffer);
            GL20.glUniformMatrix4fv(location, false, buffer);
        }
    }

    /** Deletes the program; it must not be used afterwards. */
    public void close() {
        GL20.glDeleteProgram(this.id);
    }

    @Override
    public String toString() {
        return "GlProgram[" + this.name + "]";
    }
}
