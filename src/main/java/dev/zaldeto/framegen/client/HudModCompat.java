/*
 * Probes once, lazily, for classes of mods that cache the HUD themselves. The first one found
 * stores its display name, which HudCache reads through hudCacheOwnedElsewhere to skip its own
 * capture and reuse.
 */
package dev.zaldeto.framegen.client;

import dev.zaldeto.framegen.FrameGen;

/**
 * Detects HUD mods that already cache the HUD themselves, so FrameGen's own HUD caching can be turned
 * off rather than fight one. Frame generation is never affected.
 *
 * <p>Nothing here may be a hard dependency: each entry is probed by name, and missing means the
 * feature is absent.
 */
public final class HudModCompat {
    /**
     * Mods whose presence means FrameGen's own cache must not run. Each entry is a class that exists
     * only in that mod, followed by the mod's display name.
     */
    private static final String[][] HUD_CACHE_MODS = {
            {"me.decce.gnetum.Gnetum", "Gnetum"},
    };

    private static boolean resolved;
    /**
     * Null means no listed mod was found; it is set at most once, by resolve.
     */
    private static String conflicting;

    private HudModCompat() {
    }

    private static void resolve() {
        if (resolved) return;
        // Marked resolved before probing, so a probe that throws is never retried on later calls
        // and simply counts as absent.
        resolved = true;
        for (String[] entry : HUD_CACHE_MODS) {
            try {
                // Passing false loads the class without running its static initialisers, so
                // probing has no side effects in the other mod.
                Class.forName(entry[0], false, HudModCompat.class.getClassLoader());
                conflicting = entry[1];
                FrameGen.LOGGER.info(
                        "FrameGen: {} already caches the HUD, so FrameGen's own HUD caching is off. Frame generation is unaffected.",
                        conflicting);
                return;
            } catch (ClassNotFoundException ignored) {
            } catch (Throwable t) {
                // Any other failure is logged and treated like a missing class, and the loop moves
                // on to the next entry.
                FrameGen.LOGGER.warn("FrameGen: could not probe for {}", entry[1], t);
            }
        }
    }

    /**
     * Whether another mod is caching the HUD, so FrameGen's own HUD cache must not run. The probe
     * runs once; later calls return the stored answer.
     */
    public static boolean hudCacheOwnedElsewhere() {
        resolve();
        return conflicting != null;
    }

    /** The mod that owns HUD caching, or null. */
    public static String conflictingMod() {
        resolve();
        return conflicting;
    }
}
