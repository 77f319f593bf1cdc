/* Stand-in for Mojang's GPU device: only what Weather Glass calls. */
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.commands.CommandEncoder;

@FunctionalInterface
public interface GpuDevice {
    CommandEncoder createCommandEncoder();
}
