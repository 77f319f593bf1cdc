/* Stand-in for Minecraft's AtlasManager: the block atlas, stitched on first use. */
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

public class AtlasManager {
    private TextureAtlas blocks;

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        // Any atlas but blocks throws here; Minecraft has others.
        if (!id.equals(AtlasIds.BLOCKS)) {
            throw new IllegalArgumentException("No atlas " + id);
        }
        if (blocks == null) {
            blocks = new TextureAtlas();
        }
        return blocks;
    }
}
