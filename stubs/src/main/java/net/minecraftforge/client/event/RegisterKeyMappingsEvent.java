/*
 * Stand-in for Forge's key mapping registration event (Forge cannot be had here), posted on each
 * mod's event bus.
 */
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
