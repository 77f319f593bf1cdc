/* Stand-in for Mojang's RenderSystem: a device whose command encoder writes into the in-memory textures. */
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

public final class RenderSystem {
    private static final GpuDevice DEVICE = () -> (texture, data, mipLevel, layer, x, y, width, height) ->
            texture.write(data, mipLevel, x, y, width, height);

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
