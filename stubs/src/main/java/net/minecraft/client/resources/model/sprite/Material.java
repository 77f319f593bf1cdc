/* Stand-in for Minecraft's Material: a texture id, and once baked its sprite in the atlas. */
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public class Material {
    private final Identifier texture;
    private final boolean forceTranslucent;

    public Material(Identifier texture, boolean forceTranslucent) {
        this.texture = texture;
        this.forceTranslucent = forceTranslucent;
    }

    public Identifier texture() {
        return texture;
    }

    public static final class Baked {
        private final Material material;
        private final TextureAtlasSprite sprite;

        public Baked(Material material, TextureAtlasSprite sprite) {
            this.material = material;
            this.sprite = sprite;
        }

        public TextureAtlasSprite sprite() {
            return sprite;
        }

        @Override
        public String toString() {
            return "Material.Baked[" + material.texture + (material.forceTranslucent ? ", translucent]" : "]");
        }
    }
}
