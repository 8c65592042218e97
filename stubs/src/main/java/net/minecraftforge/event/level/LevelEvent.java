/*
 * Stand-in for Forge's level events (Forge cannot be had here).
 */
package net.minecraftforge.event.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final ClientLevel level;

    protected LevelEvent(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /** Fired as a level is unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(ClientLevel level) {
            super(level);
        }
    }
}
