/*
 * Stand-in for Forge's FML launch (Forge cannot be had here). Main class of the Forge start:
 * arguments [gameDir] [--dist client|dedicated_server] (defaults run/ and client). Applies the
 * mixin configs that the classpath's manifests name in MixinConfigs, finds the class annotated
 * @Mod with the modId of META-INF/mods.toml by reading class files (nothing is loaded), then,
 * inside the transforming loader, constructs it (net.minecraftforge.fml.loading.FMLClientBoot).
 */
package net.minecraftforge.fml.loading.launch;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.MixinLaunch;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class FMLClientLauncher {
    private static final ClassLoader PARENT = FMLClientLauncher.class.getClassLoader();

    private FMLClientLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String dist = "client";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dist") && i + 1 < args.length) {
                dist = args[++i];
            } else {
                gameDir = Path.of(args[i]);
            }
        }
        Set<String> configs = new LinkedHashSet<>();
        for (URL url : Collections.list(PARENT.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    configs.add(name.trim());
                }
            }
        }
        MixinLaunch.boot(configs, !dist.equalsIgnoreCase("dedicated_server"));
        MixinLaunch.startInGame("net.minecraftforge.fml.loading.FMLClientBoot",
                gameDir.toAbsolutePath(), dist, findModClass());
    }

    /** The class annotated @Mod with the modId of META-INF/mods.toml. */
    public static String findModClass() throws Exception {
        URL modsToml = PARENT.getResource("META-INF/mods.toml");
        if (modsToml == null) {
            throw new IllegalStateException("no META-INF/mods.toml on the classpath");
        }
        String toml;
        try (InputStream in = modsToml.openStream()) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first modId in the file is used, whereas Forge reads every [[mods]] entry of
        // mods.toml and constructs each mod.
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!modId.find()) {
            throw new IllegalStateException("no modId in " + modsToml);
        }
        URI uri = modsToml.toURI();
        Path tomlPath = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/mods.toml") : Path.of(uri);
        try (Stream<Path> files = Files.walk(tomlPath.getParent().getParent())) {
            Iterator<Path> classFiles = files.filter(p -> p.toString().endsWith(".class")).iterator();
            while (classFiles.hasNext()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(classFiles.next()))
                        .accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                for (AnnotationNode a : node.visibleAnnotations == null ? Collections.<AnnotationNode>emptyList()
                        : node.visibleAnnotations) {
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;") && a.values != null
                            && modId.group(1).equals(a.values.get(1))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IllegalStateException("no class annotated @Mod(\"" + modId.group(1) + "\") beside " + modsToml);
    }
}
