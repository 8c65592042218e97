/*
 * Stand-in for Minecraft's per-frame chunk loading state (the game cannot be had here): the chunks
 * and empty sections that came and went this frame, as packed positions.
 */
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

public class ChunkLoadingRenderState {
    public final List<Long> addedLoadedChunks = new ArrayList<>();
    public final List<Long> removedLoadedChunks = new ArrayList<>();
    public final List<Long> addedEmptySections = new ArrayList<>();
    public final List<Long> removedEmptySections = new ArrayList<>();

    public void clear() {
        addedLoadedChunks.clear();
        removedLoadedChunks.clear();
        addedEmptySections.clear();
        removedEmptySections.clear();
    }
}
