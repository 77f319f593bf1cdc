package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlassConfig;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The shared film layout of glass blocks and panes: which weather films go on which side, at which plane,
 * over which slice of the face, and the quads they are drawn with.
 */
public final class FilmLayout
{
    /** Planes on an intact block: just above the model's faces. */
    private static final float GAP = 0.0025F;
    /** Steaming-up film: above the frost and rain films. */
    private static final float BREATH_GAP = 0.0035F;
    /** Snow accumulation: on top of the breath one. */
    private static final float SNOW_GAP = 0.005F;
    /** Depth of the glass quad inside the pane model (positive sides at 0.5625, negative sides at 0.4375). */
    private static final float PANE_NEAR = 0.4375F, PANE_FAR = 0.5625F;

    /** Counts of the films collected, per kind. */
    public static final AtomicInteger RAIN_FILMS = new AtomicInteger(),
            SNOW_FILMS = new AtomicInteger(),
            FROST_FILMS = new AtomicInteger(),
            INSIDE_FROST_FILMS = new AtomicInteger(),
            BREATH_FILMS = new AtomicInteger();

    /** Film sprite tables at 32 and 64 pixels: rain and snow indexed by sprite strip, frost by window edges,
     * breath by breath slot. */
    public record Films(
            Material.Baked[] rain32, Material.Baked[] rain64,
            Material.Baked[] snow32, Material.Baked[] snow64,
            Material.Baked[] frost32, Material.Baked[] frost64,
            Material.Baked[] insideFrost32, Material.Baked[] insideFrost64,
            Material.Baked[] breath32, Material.Baked[] breath64)
    {
        /** All the tables in one array. */
        public Material.Baked[][] all()
        {
            return new Material.Baked[][]{
                    rain32, rain64, snow32, snow64, frost32, frost64,
                    insideFrost32, insideFrost64, breath32, breath64
            };
        }
    }

    /** A film once the resolution has been chosen: its plane, its slice on the face and its gap. */
    @FunctionalInterface
    public interface FilmSink
    {
        void film(Direction side, float plane, float from, float to, Material.Baked sprite, float gap);
    }

    /** Consumes the quads that a film generates (plane in both directions). */
    @FunctionalInterface
    public interface QuadSink
    {
        void quad(float[] vertices, Direction side, @Nullable Direction cullSide);
    }

    private FilmLayout()
    {
    }

    /**
     * Collects the weather films for the horizontal sides of a glass block or pane.
     *
     * @param films  The tables of the film sprites of each resolution.
     * @param pane   If the state is a pane (instead of a glass block): the films sit on the model's inner
     *               planes and are sliced to the arms that exist.
     * @param culled Whether the face on that side is culled; culled sides get no film.
     */
    public static void collect(BlockAndTintGetter view, BlockPos pos, BlockState state, boolean pane,
                               Predicate<@Nullable Direction> culled, Films films, FilmSink sink)
    {
        // With the mod disabled no film is collected at all.
        WeatherGlassConfig config = WeatherGlassConfig.get();
        if (!config.enabled()) return;
        for (Direction side : Direction.Plane.HORIZONTAL)
        {
            float plane, from = 0.0F, to = 1.0F;
            // Panes ignore culled: their films sit inside the block, not on its boundary.
            if (pane)
            {
                // An arm toward this side makes it the pane's end, joined to the neighbour, with
                // no glass face.
                if (state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(side))) continue;
                // The glass quad along this side only exists if the pane connects on that axis
                Direction axis = side.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
                // a is the west or north arm, b the east or south one.
                boolean a = state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(axis));
                boolean b = state.getValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(axis.getOpposite()));
                if (!a && !b) continue;
                // Films sit on the outer face of the glass quad on each side.
                plane = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? PANE_FAR : PANE_NEAR;
                // from/to run along the world axis. A missing arm cuts the slice at the centre
                // post: a west arm alone gives 0 to 0.5625.
                from = a ? 0.0F : PANE_NEAR;
                to = b ? 1.0F : PANE_FAR;
            } else
            {
                if (culled.test(side)) continue;
                plane = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0F : 0.0F;
            }

            int mask = RainExposure.check(view, pos, side);
            // Not open to the sky: this side gets no film.
            if ((mask & RainExposure.OPEN) == 0) continue;
            boolean rHi = config.rainPixels >= 64;
            boolean sHi = config.snowPixels >= 64;
            // Rain and snow share one strip index, fixed by position and side.
            int slot = FilmSprites.spriteIndex(pos.getX(), pos.getY(), pos.getZ(), side);
            if ((mask & RainExposure.RAINY) != 0 && (mask & RainExposure.REACHED) != 0)
            {
                if (config.rainOn())
                {
                    RAIN_FILMS.incrementAndGet();
                    FilmSprites.rainFilms = true;
                    sink.film(side, plane, from, to, (rHi ? films.rain64() : films.rain32())[slot], GAP);
                }
                // Rain wins: a rained-on side never gets frost, snow or breath, even when rain
                // films are off.
                continue;
            }
            // Frost, snow and breath all need cold and snow enabled, the same conditions
            // BreathFog.aim requires.
            if ((mask & RainExposure.COLD) == 0 || !config.snowOn()) continue;
            int edges = RainExposure.windowEdges(view, pos, side);
            if (RainExposure.outside(view, pos, side))
            {
                FROST_FILMS.incrementAndGet();
                FilmSprites.frostFilms = true;
                sink.film(side, plane, from, to, (sHi ? films.frost64() : films.frost32())[edges], GAP);
            } else if (config.insideFrost)
            {
                // Sheltered side: frost on the inside
                INSIDE_FROST_FILMS.incrementAndGet();
                FilmSprites.frostFilms = true;
                sink.film(side, plane, from, to, (sHi ? films.insideFrost64() : films.insideFrost32())[edges], GAP);
            }
            if ((mask & RainExposure.REACHED) != 0)
            {
                SNOW_FILMS.incrementAndGet();
                FilmSprites.snowFilms = true;
                sink.film(side, plane, from, to, (sHi ? films.snow64() : films.snow32())[slot], SNOW_GAP);
            }
            // Breath is drawn at the snow resolution, indexed by its slot.
            int breathSlot = BreathFog.slot(pos, side);
            if (breathSlot >= 0 && config.breath)
            {
                BREATH_FILMS.incrementAndGet();
                sink.film(side, plane, from, to, (sHi ? films.breath64() : films.breath32())[breathSlot], BREATH_GAP);
            }
        }
    }

    /**
     * Emits a film as two quads at plane + gap over the slice from..to: one facing the side (culled with it
     * unless on a pane) and one facing the opposite way.
     */
    public static void quads(Direction side, float plane, float from, float to, float gap, boolean pane,
                             QuadSink sink)
    {
        // The gap always pushes outward from the block centre, so films layer as GAP, BREATH_GAP,
        // then SNOW_GAP.
        float depth = plane + (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? gap : -gap);
        float a, b;
        // a and b are in face u, which runs against the world axis on north and east faces. For
        // example, NORTH with 0 to 0.5625 gives a 0.4375 and b 1.
        switch (side)
        {
            case NORTH:
            case EAST:
                a = 1.0F - to;
                b = 1.0F - from;
                break;
            default:
                a = from;
                b = to;
                break;
        }
        // Four vertices of x, y, z, u, v.
        float[] v = new float[4 * 5];
        vertex(v, 0, side, depth, a, 1.0F);
        vertex(v, 1, side, depth, a, 0.0F);
        vertex(v, 2, side, depth, b, 0.0F);
        vertex(v, 3, side, depth, b, 1.0F);
        // Pane films lie inside the block, so they are not culled with a neighbour's face.
        sink.quad(v, side, pane ? null : side);
        // Swapping a and b reverses the winding, so this quad shows from the other side. It is
        // never culled.
        vertex(v, 0, side, depth, b, 1.0F);
        vertex(v, 1, side, depth, b, 0.0F);
        vertex(v, 2, side, depth, a, 0.0F);
        vertex(v, 3, side, depth, a, 1.0F);
        sink.quad(v, side.getOpposite(), null);
    }

    private static void vertex(float[] v, int i, Direction side, float plane, float a, float y)
    {
        // Position, then texture u = a along the face and v growing downwards.
        float x, z;
        switch (side)
        {
            case SOUTH:
                x = a;
                z = plane;
                break;
            case NORTH:
                x = 1.0F - a;
                z = plane;
                break;
            case EAST:
                x = plane;
                z = 1.0F - a;
                break;
            default:
                x = plane;
                z = a;
                break;
        }
        v[i * 5] = x;
        v[i * 5 + 1] = y;
        v[i * 5 + 2] = z;
        v[i * 5 + 3] = a;
        // Texture v is 0 at the top, matching BreathFog's downward v.
        v[i * 5 + 4] = 1.0F - y;
    }
}
