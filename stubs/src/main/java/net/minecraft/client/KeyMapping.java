/*
 * Stand-in for Minecraft's key binding (the game cannot be had here). A mapping takes presses of
 * its key once a loader has registered it; each press queues a click that consumeClick takes.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    /** A group of mappings on the controls screen. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            if (!CATEGORIES.contains(category)) {
                CATEGORIES.add(category);
            }
            return category;
        }
    }

    /** Takes one queued press, if there is one. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public int getKey() {
        return key;
    }

    /** Binds a mapping, so presses of its key reach it. */
    public static void register(KeyMapping mapping) {
        if (!REGISTERED.contains(mapping)) {
            REGISTERED.add(mapping);
        }
    }

    public static List<KeyMapping> registered() {
        return REGISTERED;
    }

    /** A press or release of a keyboard key; a press queues a click on every mapping bound to it. */
    public static void set(int key, boolean pressed) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.type == InputConstants.Type.KEYBOARD && mapping.key == key) {
                mapping.down = pressed;
                if (pressed) {
                    mapping.clickCount++;
                }
            }
        }
    }
}
