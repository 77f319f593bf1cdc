package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlassConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * Wraps a glass block's model with translucent films on each horizontal side exposed to the weather: a
 * rain film, or, when snow is enabled, a frost film (on the outside, or on the inside if inside frost is
 * enabled) with a snow film over it while it is snowing. Also adds the translucent material flag so the
 * renderer knows there are translucent quads to draw.
 */
public final class WeatherGlassModel extends WrapperBlockStateModel {
    /** Gap between the film and the glass face so they don't z-fight. */
    private static final float GAP = 0.0025F;

    /** Snow stacks over the frost film, so it sits slightly further out. */
    private static final float SNOW_GAP = 0.005F;

    /** A pane's faces: centred in the block and 2 pixels apart. */
    private static final float PANE_NEAR = 0.4375F;
    private static final float PANE_FAR = 0.5625F;

    /** Counts of emitted films, by kind. */
    public static final AtomicInteger RAIN_FILMS = new AtomicInteger();
    public static final AtomicInteger SNOW_FILMS = new AtomicInteger();
    public static final AtomicInteger FROST_FILMS = new AtomicInteger();
    public static final AtomicInteger INSIDE_FROST_FILMS = new AtomicInteger();

    /** The baked film sprites at 32 and 64 pixels: rain and snow strips, and frost sets indexed by window-edge mask. */
    public record Films(
            Material.Baked[] rain32, Material.Baked[] rain64,
            Material.Baked[] snow32, Material.Baked[] snow64,
            Material.Baked[] frost32, Material.Baked[] frost64,
            Material.Baked[] insideFrost32, Material.Baked[] insideFrost64) {}

    private final boolean pane;
    private final Films films;

    public WeatherGlassModel(BlockStateModel wrapped, boolean pane, Films films) {
        super(wrapped);
        this.pane = pane;
        this.films = films;
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter view, BlockPos pos, BlockState state,
            RandomSource random, Predicate<@Nullable Direction> cullTest) {
        // The glass itself is always emitted, even when films are disabled.
        super.emitQuads(emitter, view, pos, state, random, cullTest);

        WeatherGlassConfig config = WeatherGlassConfig.get();
        if (!config.enabled()) {
            return;
        }
        // Only horizontal sides get films; top and bottom never do.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            float plane;
            float from = 0;
            float to = 1;
            if (pane) {
                // A pane gets films only on its unconnected sides, spanning the connected arms.
                if (state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(side))) {
                    continue;
                }
                // The arms that run across this side: west and east for north and south sides,
                // north and south otherwise.
                Direction negative = side.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
                boolean low = state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(negative));
                boolean high = state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(negative.getOpposite()));
                // An isolated post, with no arm on that axis, gets no film.
                if (!low && !high) {
                    continue;
                }
                plane = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? PANE_FAR : PANE_NEAR;
                // from and to are block coordinates along the arm axis. For example, a pane with
                // only a west arm gets a south film over x from 0 to 0.5625.
                from = low ? 0 : PANE_NEAR;
                to = high ? 1 : PANE_FAR;
            } else {
                // A full block's side that is culled gets no film.
                if (cullTest.test(side)) {
                    continue;
                }
                plane = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
            }
            int weather = RainExposure.check(view, pos, side);
            if ((weather & RainExposure.OPEN) == 0) {
                continue;
            }
            // A single setting picks the 64-pixel sprites for every kind of film, not only rain.
            boolean big = config.rainPixels >= 64;
            int strip = FilmSprites.spriteIndex(pos.getX(), pos.getY(), pos.getZ(), side);
            // Rain takes precedence, so a rainy, reached face never also gets frost or snow.
            if ((weather & RainExposure.RAINY) != 0 && (weather & RainExposure.REACHED) != 0) {
                RAIN_FILMS.incrementAndGet();
                FilmSprites.rainFilms = true;
                emitFilm(emitter, side, plane, from, to, (big ? films.rain64 : films.rain32)[strip], GAP);
            } else if ((weather & RainExposure.COLD) != 0 && config.snowOn()) {
                // The edge mask indexes the frost arrays, so it must stay below
                // FrostPattern.MASKS.
                int edges = RainExposure.windowEdges(view, pos, side);
                if (RainExposure.outside(view, pos, side)) {
                    FROST_FILMS.incrementAndGet();
                    FilmSprites.frostFilms = true;
                    emitFilm(emitter, side, plane, from, to,
                            (big ? films.frost64 : films.frost32)[edges], GAP);
                } else if (config.insideFrost) {
                    INSIDE_FROST_FILMS.incrementAndGet();
                    FilmSprites.frostFilms = true;
                    emitFilm(emitter, side, plane, from, to,
                            (big ? films.insideFrost64 : films.insideFrost32)[edges], GAP);
                }
                // Snow can be emitted without any frost, for example on an inside face when inside
                // frost is off.
                if ((weather & RainExposure.REACHED) != 0) {
                    SNOW_FILMS.incrementAndGet();
                    FilmSprites.snowFilms = true;
                    emitFilm(emitter, side, plane, from, to,
                            (big ? films.snow64 : films.snow32)[strip], SNOW_GAP);
                }
            }
        }
    }

    /**
     * Emits a film quad slightly outside the given side's plane, once facing outwards (culled with the face
     * on a full block) and once facing back with u mirrored, so it shows from both sides. On north and east
     * faces the u range is flipped so the texture runs the same way on every side.
     */
    private void emitFilm(QuadEmitter emitter, Direction side, float plane, float from, float to,
            Material.Baked film, float gap) {
        // For example, plane 1 with GAP gives 1.0025, and plane 0 gives -0.0025; SNOW_GAP puts
        // snow beyond the frost.
        float depth = plane + (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? gap : -gap);
        float uMin, uMax;
        switch (side) {
            case NORTH, EAST -> {
                // For example, from 0 and to 0.5625 become u from 0.4375 to 1. Together with the
                // mirrored coordinates in vertex, the film still covers 0 to 0.5625 in the world.
                uMin = 1 - to;
                uMax = 1 - from;
            }
            default -> {
                uMin = from;
                uMax = to;
            }
        }
        vertex(emitter, 0, side, depth, uMin, 1);
        vertex(emitter, 1, side, depth, uMin, 0);
        vertex(emitter, 2, side, depth, uMax, 0);
        vertex(emitter, 3, side, depth, uMax, 1);
        // Pane films sit inside the block, so they are never culled; a full block's film is culled
        // with its face.
        finish(emitter, film, side, pane ? null : side);
        // Back side, with culling off: corners wound the other way and u mirrored.
        vertex(emitter, 0, side, depth, uMax, 1);
        vertex(emitter, 1, side, depth, uMax, 0);
        vertex(emitter, 2, side, depth, uMin, 0);
        vertex(emitter, 3, side, depth, uMin, 1);
        // The back quad has no cull face, so it is drawn whenever the front is.
        finish(emitter, film, side.getOpposite(), null);
    }

    private void vertex(QuadEmitter emitter, int index, Direction side, float depth, float u, float y) {
        float x, z;
        switch (side) {
            case NORTH -> {
                x = 1 - u;
                z = depth;
            }
            case SOUTH -> {
                x = u;
                z = depth;
            }
            case EAST -> {
                x = depth;
                z = 1 - u;
            }
            default -> {
                x = depth;
                z = u;
            }
        }
        emitter.pos(index, x, y, z);
        // v is 1 - y, so the top row of the sprite lands at the top of the block.
        emitter.uv(index, u, 1 - y);
    }

    private void finish(QuadEmitter emitter, Material.Baked film, Direction normalFace, @Nullable Direction cullFace) {
        emitter.nominalFace(normalFace);
        emitter.cullFace(cullFace);
        // the UVs above are normalized to 0..1
        emitter.materialBake(film, QuadEmitter.BAKE_NORMALIZED);
        // White and untinted, so the sprite's own colours are kept.
        emitter.color(-1, -1, -1, -1);
        emitter.tintIndex(-1);
        // Every film is drawn on the translucent layer, which matches the flag added in
        // materialFlags.
        emitter.chunkLayer(ChunkSectionLayer.TRANSLUCENT);
        emitter.ambientOcclusion(TriState.FALSE);
        emitter.emissive(false);
        emitter.emit();
    }

    public @Nullable Object createGeometryKey(BlockAndTintGetter view, BlockPos pos, BlockState state, RandomSource random) {
        return null; // the films depend on the surroundings, so no geometry key is shared
    }

    @Override
    public int materialFlags() {
        // The wrapped model's flags are kept, and bit 1 is added regardless of whether any film is
        // emitted.
        return super.materialFlags() | 1;
    }

    @Override
    public int materialFlags(BlockAndTintGetter view, BlockPos pos, BlockState state, RandomSource random) {
        return super.materialFlags(view, pos, state, random) | 1;
    }

    public boolean hasMaterialFlag(int flags) {
        // True if any of the requested bits is set, so a query that includes bit 1 is always true.
        return (materialFlags() & flags) != 0;
    }

    public boolean hasMaterialFlag(BlockAndTintGetter view, BlockPos pos, BlockState state, RandomSource random, int flags) {
        return (materialFlags(view, pos, state, random) & flags) != 0;
    }
}
