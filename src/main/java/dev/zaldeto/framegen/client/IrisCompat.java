/*
 * Looks up a shader mod's API class by name on first use and caches its singleton and
 * isShaderPackInUse method for later reflective calls. Both public queries call resolve() first,
 * which runs the probe once. After that, presence is just whether a method was cached, while
 * activity is a fresh reflective call each time.
 */
package dev.zaldeto.framegen.client;

import dev.zaldeto.framegen.FrameGen;

import java.lang.reflect.Method;

/**
 * Probes Iris through its public API by reflection instead of calling it directly, so nothing breaks
 * when it is not installed.
 *
 * <p>Two package names of the API are tried, both through {@code getInstance} and
 * {@code isShaderPackInUse}.
 */
public final class IrisCompat {
    private static final String[] API_CLASSES = {
            "net.irisshaders.iris.api.v0.IrisApi",
            "net.coderbot.iris.api.v0.IrisApi"
    };

    /** Set once the probe has run, whether or not it found anything. */
    private static boolean resolved;
    private static Object apiInstance;
    private static Method isShaderPackInUse;
    private static boolean loggedFailure;

    private IrisCompat() {
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        // Set before probing, so a probe that found nothing or failed is never repeated and its
        // warnings appear only once.
        resolved = true;

        for (String className : API_CLASSES) {
            try {
                Class<?> api = Class.forName(className);
                // getInstance is static, hence the null receiver; a null result makes the loop
                // move on to the next class name.
                Object instance = api.getMethod("getInstance").invoke(null);
                Method method = api.getMethod("isShaderPackInUse");

                if (instance == null) {
                    continue;
                }

                // Both fields are assigned together and only on success, so a non-null method
                // means an instance is cached as well.
                apiInstance = instance;
                isShaderPackInUse = method;
                FrameGen.LOGGER.info("FrameGen: shader mod detected via {}", className);
                return;
            } catch (ClassNotFoundException ignored) {
                // not the one installed, try the next
            } catch (Throwable t) {
                // Any other failure, such as a missing method or a failed invocation, is logged
                // and the next name is tried.
                FrameGen.LOGGER.warn("FrameGen: found {} but could not use it", className, t);
            }
        }
    }

    /** Whether a shader mod is installed at all — a pack may or may not be loaded. */
    public static boolean isShaderModPresent() {
        resolve();
        return isShaderPackInUse != null;
    }

    /**
     * Whether a shader pack is currently loaded. A failed call reads as {@code false}.
     */
    public static boolean isShaderPackActive() {
        resolve();
        if (isShaderPackInUse == null) {
            return false;
        }

        try {
            // Unboxing cast; a null or non-Boolean result throws and ends up in the catch, which
            // reads as false.
            return (boolean) isShaderPackInUse.invoke(apiInstance);
        } catch (Throwable t) {
            // Say it once, then stay quiet.
            if (!loggedFailure) {
                loggedFailure = true;
                FrameGen.LOGGER.warn("FrameGen: shader API call failed, assuming no shader pack", t);
            }
            return false;
        }
    }
}
