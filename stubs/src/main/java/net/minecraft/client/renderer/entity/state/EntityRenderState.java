/*
 * Stand-in for Minecraft's per-frame entity render state (the game cannot be had here).
 */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    /** The outline colour of a glowing entity, 0 for none. */
    public int outlineColor;

    public boolean appearsGlowing() {
        return outlineColor != 0;
    }
}
