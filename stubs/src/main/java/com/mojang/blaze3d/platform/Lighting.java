/*
 * Stand-in for Minecraft's shader lighting setup (the game cannot be had here). The stand-in scene
 * shades its faces from the direction of the entry set up last.
 */
package com.mojang.blaze3d.platform;

import org.joml.Vector3f;

public final class Lighting {
    private Entry current = Entry.LEVEL;

    public enum Entry {
        LEVEL(new Vector3f(0.3f, 1.0f, 0.5f)),
        ITEMS_FLAT(new Vector3f(0.0f, 0.0f, 1.0f));

        private final Vector3f direction;

        Entry(Vector3f direction) {
            this.direction = direction.normalize();
        }
    }

    public void setupFor(Entry entry) {
        this.current = entry;
    }

    /** The light direction of the current entry, for the scene shader. */
    public Vector3f direction() {
        return new Vector3f(current.direction);
    }
}
