/*
 * Stand-in for Fabric Loader's game class loader (the loader cannot be had here): a child-first
 * loader that passes every game and mod class through Mixin's transformer. The libraries, the JDK
 * and the launch classes come from the parent; everything else (the stand-in game and loader APIs
 * included) is defined here, so that all of it sees the one transformed copy of the game.
 */
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] FROM_PARENT = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "org.lwjgl.", "org.joml.", "org.slf4j.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "net.fabricmc.loader.impl.launch.",
            "net.minecraftforge.fml.loading.launch."};
    private static final String[] TRANSFORMED = {"net.minecraft.", "com.mojang.", "dev.zaldeto."};

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("framegen-transforming", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (startsWithAny(name, FROM_PARENT)) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || url.getProtocol().equals("jrt")) {
                    return getParent().loadClass(name); // not ours to define: a JDK module's class
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (startsWithAny(name, TRANSFORMED)) {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private static boolean startsWithAny(String name, String[] prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
