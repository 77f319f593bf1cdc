/* Stand-in for Minecraft's TextureAtlasSprite: a sprite's place in its atlas. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * Unlike Minecraft's sprite, whose contents() gives a SpriteContents object, this stub's
 * contents() gives the id itself, and argb, width and height are methods of this stub only.
 */
public class TextureAtlasSprite {
    private final Identifier name;
    private final TextureAtlas atlas;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    TextureAtlasSprite(Identifier name, TextureAtlas atlas, int x, int y, int width, int height) {
        this.name = name;
        this.atlas = atlas;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Identifier contents() {
        return name;
    }

    public float getU0() {
        return (float) x / atlas.getTexture().getWidth(0);
    }

    public float getU1() {
        return (float) (x + width) / atlas.getTexture().getWidth(0);
    }

    public float getV0() {
        return (float) y / atlas.getTexture().getHeight(0);
    }

    public float getV1() {
        return (float) (y + height) / atlas.getTexture().getHeight(0);
    }

    /** The atlas u at a fraction (0 to 1) across the sprite. */
    public float getU(float fraction) {
        return getU0() + (getU1() - getU0()) * fraction;
    }

    public float getV(float fraction) {
        return getV0() + (getV1() - getV0()) * fraction;
    }

    /** The sprite's pixels as ARGB, read from the atlas texture's top level. */
    public int[] argb() {
        byte[] atlasPixels = atlas.getTexture().pixels(0);
        int stride = atlas.getTexture().getWidth(0);
        int[] out = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int at = ((y + row) * stride + x + col) * 4;
                out[row * width + col] = (atlasPixels[at + 3] & 0xFF) << 24 | (atlasPixels[at] & 0xFF) << 16
                        | (atlasPixels[at + 1] & 0xFF) << 8 | atlasPixels[at + 2] & 0xFF;
            }
        }
        return out;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + ", " + x + "," + y + " " + width + "x" + height + "}";
    }
}
