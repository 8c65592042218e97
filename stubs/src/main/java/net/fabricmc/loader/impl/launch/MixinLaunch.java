/*
 * Stand-in for the Mixin set-up a mod loader does at launch (no loader can be had here), shared by
 * the Fabric and Forge starts and the tests: bootstraps Mixin with the given configs, moves it to
 * the DEFAULT phase on the given side, and makes the transforming class loader. Both exist once
 * per JVM (Mixin allows one transformer); later calls get the same loader.
 */
package net.fabricmc.loader.impl.launch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class MixinLaunch {
    /** The loader of the launch and the libraries; class bytes are read through it. */
    static final ClassLoader PARENT = MixinLaunch.class.getClassLoader();

    private static ClassLoader gameLoader;

    private MixinLaunch() {
    }

    public static synchronized ClassLoader boot(Collection<String> mixinConfigs, boolean client) {
        if (gameLoader == null) {
            MixinBootstrap.init();
            mixinConfigs.forEach(Mixins::addConfiguration);
            MixinEnvironment.getDefaultEnvironment()
                    .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            StandInMixinService service = (StandInMixinService) MixinService.getService();
            service.gotoDefaultPhase();
            gameLoader = new TransformingClassLoader(PARENT, service.createTransformer());
        }
        return gameLoader;
    }

    static synchronized ClassLoader gameLoader() {
        return gameLoader;
    }

    /**
     * Calls the static start(...) of a class loaded by the transforming loader, which is also the
     * thread's context loader meanwhile.
     */
    public static void startInGame(String className, Object... args) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(gameLoader());
        try {
            for (Method method : Class.forName(className, true, gameLoader()).getMethods()) {
                if (method.getName().equals("start")) {
                    method.invoke(null, args);
                    return;
                }
            }
            throw new NoSuchMethodException(className + ".start");
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
