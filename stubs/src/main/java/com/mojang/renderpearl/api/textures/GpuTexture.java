/* Stand-in for Mojang's GpuTexture: an RGBA texture with its mip levels, whose bytes are kept in memory. */
package com.mojang.renderpearl.api.textures;

import java.nio.ByteBuffer;

public class GpuTexture {
    private final int width;
    private final int height;
    private final byte[][] levels;

    public GpuTexture(int width, int height, int mipLevels) {
        this.width = width;
        this.height = height;
        this.levels = new byte[mipLevels][];
        for (int level = 0; level < mipLevels; level++) {
            levels[level] = new byte[getWidth(level) * getHeight(level) * 4];
        }
    }

    /** A texture here lives as long as the game. */
    public boolean isClosed() {
        // Mojang's GpuTexture reports true once closed; this one has no close.
        return false;
    }

    public int getWidth(int mip) {
        return Math.max(1, width >> mip);
    }

    public int getHeight(int mip) {
        return Math.max(1, height >> mip);
    }

    public int getMipLevels() {
        return levels.length;
    }

    /** The RGBA bytes of a mip level, row by row. */
    public byte[] pixels(int mip) {
        return levels[mip];
    }

    /** Writes width x height RGBA pixels from the buffer's position into the level at x, y. */
    public void write(ByteBuffer data, int mip, int x, int y, int width, int height) {
        int stride = getWidth(mip) * 4;
        for (int row = 0; row < height; row++) {
            data.get(data.position() + row * width * 4, levels[mip], (y + row) * stride + x * 4, width * 4);
        }
    }
}
