/* Stand-in for Minecraft's BakedQuad: four positions, four packed atlas UVs, a face and its material. */
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        Direction direction, MaterialInfo materialInfo) {

    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            default -> position3;
        };
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            default -> packedUV3;
        };
    }

    public record MaterialInfo(TextureAtlasSprite sprite, @Nullable Transparency transparency, int tintIndex) {
        /** The material's sprite and how it is drawn; NeoForge's render type override and the light emission
         * are not kept here. */
        public static MaterialInfo of(Material.Baked material, @Nullable Transparency transparency, int tintIndex,
                                      @Nullable Object renderType, int lightEmission) {
            return new MaterialInfo(material.sprite(), transparency, tintIndex);
        }
    }
}
