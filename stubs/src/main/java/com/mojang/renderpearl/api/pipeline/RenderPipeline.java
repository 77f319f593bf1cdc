/* Stand-in for Mojang's RenderPipeline: a named pipeline; the stand-in GUI draws every one the same way. */
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String name) {
}
