/*
 * Stand-in for Minecraft's language table (the game cannot be had here): the en_us.json of every
 * assets namespace on the class path, merged.
 */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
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

    /**
     * Only en_us tables are read, and once loaded the instance is never replaced, unlike the game,
     * which swaps in the table of the selected language when resources load.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = load(Language.class.getClassLoader());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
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
                        File file = new File(namespace, "lang/en_us.json");
                        if (file.isFile()) {
                            try (InputStream in = new FileInputStream(file)) {
                                language.read(in);
                            }
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    jar.setUseCaches(false); // a private JarFile, so closing it leaves the class loader's open
                    try (JarFile file = jar.getJarFile()) {
                        for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                            JarEntry entry = entries.nextElement();
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                try (InputStream in = file.getInputStream(entry)) {
                                    language.read(in);
                                }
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

    private void read(InputStream in) {
        JsonObject object = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            table.put(entry.getKey(), entry.getValue().getAsString());
        }
    }
}
