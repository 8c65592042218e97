/*
 * Stand-in for Minecraft's language table (the game cannot be had here): the en_us.json of every
 * assets namespace on the class path, merged.
 */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language() {
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = load(Language.class.getClassLoader());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    private static Language load(ClassLoader loader) {
        Language language = new Language();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    for (File namespace : namespaces == null ? new File[0] : namespaces) {
                        language.read(loader, "assets/" + namespace.getName() + "/lang/en_us.json");
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile file = jar.getJarFile()) {
                        for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            if (name.matches("assets/[^/]+/lang/en_us\\.json")) {
                                language.read(loader, name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not read the language files", e);
        }
        return language;
    }

    private void read(ClassLoader loader, String path) throws Exception {
        Enumeration<URL> files = loader.getResources(path);
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                JsonObject object = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    table.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
