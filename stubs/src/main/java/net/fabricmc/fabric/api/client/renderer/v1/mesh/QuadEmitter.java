/* Stand-in for Fabric API's QuadEmitter: only what Weather Glass calls. */
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface QuadEmitter {
    /** materialBake flag: the UVs given are 0 to 1 over the sprite. */
    int BAKE_NORMALIZED = 32;

    void pos(int vertex, float x, float y, float z);

    void uv(int vertex, float u, float v);

    void nominalFace(Direction face);

    void cullFace(@Nullable Direction face);

    void materialBake(Material.Baked material, int bakeFlags);

    void color(int c0, int c1, int c2, int c3);

    void tintIndex(int tintIndex);

    void chunkLayer(ChunkSectionLayer layer);

    void ambientOcclusion(TriState ao);

    void emissive(boolean emissive);

    void emit();
}
