/* Stand-in for Minecraft's TextureManager: the registered textures by id. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    /**
     * An id that was never registered gives null here; Minecraft instead loads a texture for it.
     */
    public @Nullable DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
