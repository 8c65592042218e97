/*
 * Stand-in for the Iris shader mod's public API (Iris cannot be had here): a shader pack counts as
 * in use while <game dir>/config/iris.properties holds enableShaders=true. Each call looks at the
 * file's modification time and size, and reads it again only when they changed.
 */
package net.irisshaders.iris.api.v0;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    /** Path, modification time and size of the file when last read; null before the first read. */
    private String stamp;
    private boolean shaderPackInUse;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isShaderPackInUse() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return false;
        }
        Path file = minecraft.gameDirectory.toPath().resolve("config").resolve("iris.properties");
        String now = file.toString();
        try {
            now += ":" + Files.getLastModifiedTime(file).toMillis() + ":" + Files.size(file);
        } catch (IOException e) {
            now += ":missing";
        }
        if (!now.equals(stamp)) {
            stamp = now;
            shaderPackInUse = read(file);
        }
        return shaderPackInUse;
    }

    private static boolean read(Path file) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            return false;
        }
        return "true".equalsIgnoreCase(properties.getProperty("enableShaders", "").trim());
    }
}
