/*
 * Stand-in for Fabric Loader's client launch (the loader cannot be had here). Main class of the
 * Fabric start: arguments [gameDir] (default run/). Reads every fabric.mod.json on the classpath,
 * applies the mixin configs they name, then, inside the transforming loader, starts the client and
 * calls each "client" entrypoint (net.fabricmc.loader.impl.FabricClientBoot).
 */
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricClientLauncher {
    private FabricClientLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        boot();
        MixinLaunch.startInGame("net.fabricmc.loader.impl.FabricClientBoot", gameDir, clientEntrypoints());
    }

    /** The "client" entrypoints of every fabric.mod.json. */
    public static List<String> clientEntrypoints() {
        return modJson("client");
    }

    /** Bootstraps Mixin with the configs of the fabric.mod.json files; also used by the tests. */
    public static ClassLoader boot() {
        return MixinLaunch.boot(modJson("mixins"), true);
    }

    /** The "mixins" list, or the entrypoint list of the given name, of every fabric.mod.json. */
    private static List<String> modJson(String key) {
        List<String> values = new ArrayList<>();
        try {
            for (URL url : Collections.list(MixinLaunch.PARENT.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                    JsonObject holder = key.equals("mixins") ? mod : mod.getAsJsonObject("entrypoints");
                    if (holder != null && holder.has(key)) {
                        for (JsonElement value : holder.getAsJsonArray(key)) {
                            values.add(value.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }
}
