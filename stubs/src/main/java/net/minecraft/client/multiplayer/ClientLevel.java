/*
 * Stand-in for Minecraft's client-side level (the game cannot be had here): flat ground with no
 * blocks to speak of, and the set of 16x16 chunks loaded around the player. Chunks come in a few a
 * frame, nearest first, and far ones are dropped, so loading shows while the player walks.
 */
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ClientLevel {
    /** Chunks kept loaded on each side of the player's chunk. */
    public static final int CHUNK_RADIUS = 6;
    private static final int LOADS_PER_FRAME = 8;

    private final Set<Long> loadedChunks = new HashSet<>();

    /** A chunk position packed as in the game: x in the low 32 bits, z in the high. */
    public static long packChunk(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    /**
     * Drops the chunks beyond the radius around the position and loads up to a few missing ones,
     * nearest first; the packed positions that came and went are added to the lists.
     */
    public void updateLoadedChunks(Vec3 position, List<Long> added, List<Long> removed) {
        int centerX = Mth.floor(position.x) >> 4;
        int centerZ = Mth.floor(position.z) >> 4;
        for (Iterator<Long> it = loadedChunks.iterator(); it.hasNext(); ) {
            long chunk = it.next();
            int x = (int) chunk;
            int z = (int) (chunk >> 32);
            if (Math.abs(x - centerX) > CHUNK_RADIUS || Math.abs(z - centerZ) > CHUNK_RADIUS) {
                it.remove();
                removed.add(chunk);
            }
        }
        int loads = 0;
        for (int ring = 0; ring <= CHUNK_RADIUS && loads < LOADS_PER_FRAME; ring++) {
            for (int dx = -ring; dx <= ring && loads < LOADS_PER_FRAME; dx++) {
                for (int dz = -ring; dz <= ring && loads < LOADS_PER_FRAME; dz++) {
                    long chunk = packChunk(centerX + dx, centerZ + dz);
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == ring && loadedChunks.add(chunk)) {
                        added.add(chunk);
                        loads++;
                    }
                }
            }
        }
    }

    public int loadedChunkCount() {
        return loadedChunks.size();
    }
}
