/* Stand-in for Mojang's CommandEncoder: only what Weather Glass calls. */
package com.mojang.renderpearl.api.commands;

import java.nio.ByteBuffer;

import com.mojang.renderpearl.api.textures.GpuTexture;

@FunctionalInterface
public interface CommandEncoder {
    void writeToTexture(GpuTexture texture, ByteBuffer data, int mipLevel, int layer, int x, int y, int width, int height);
}
