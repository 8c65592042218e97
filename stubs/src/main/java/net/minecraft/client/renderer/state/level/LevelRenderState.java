/*
 * Stand-in for Minecraft's per-frame level render state (the game cannot be had here): what
 * changed in the world's buffers this frame, and the entities to draw.
 */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class LevelRenderState {
    public final ChunkLoadingRenderState chunkLoadingRenderState = new ChunkLoadingRenderState();
    /** Packed positions of the sections rebuilt this frame. */
    public final List<Long> sectionUpdateRenderStates = new ArrayList<>();
    public boolean shouldResetChunkLayerSampler;
    public boolean shouldResetSkyRenderer;
    /** Set while a section the player placed a block in waits to be compiled. */
    public Runnable playerCompiledSectionCallback;
    public final List<EntityRenderState> entityRenderStates = new ArrayList<>();

    public void reset() {
        chunkLoadingRenderState.clear();
        sectionUpdateRenderStates.clear();
        shouldResetChunkLayerSampler = false;
        shouldResetSkyRenderer = false;
        playerCompiledSectionCallback = null;
        entityRenderStates.clear();
    }
}
