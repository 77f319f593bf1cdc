/*
 * Checks the placement rules on a fabric game. RainExposure.check returns flag bits for one side
 * of a block; outside and windowEdges are checked too; FilmLayout.collect lays films on whole
 * blocks and panes. The films helper passes the test's culling predicate and a FILMS set whose
 * arrays hold only nulls. It records each film as text rather than building a quad, so only sides,
 * planes and spans are compared. Each test joins a fresh flat world and builds its own scene with
 * Scene before asking.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import com.garnetor.weatherglass.client.FilmLayout;
import com.garnetor.weatherglass.client.RainExposure;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FilmRulesTest {
    /**
     * Every slot is null; the recorder in films ignores the sprite and gap arguments, so no real
     * sprites are needed.
     */
    private static final FilmLayout.Films FILMS = new FilmLayout.Films(new Material.Baked[32], new Material.Baked[32],
            new Material.Baked[32], new Material.Baked[32], new Material.Baked[16], new Material.Baked[16],
            new Material.Baked[16], new Material.Baked[16], new Material.Baked[8], new Material.Baked[8]);

    private static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start("fabric");
    }

    private static int check(int x, int y, int z, Direction side) {
        return RainExposure.check(Minecraft.getInstance().level, new BlockPos(x, y, z), side);
    }

    /** The films FilmLayout lays on a block, as "side plane from-to". */
    private static List<String> films(int x, int y, int z, boolean pane, Predicate<Direction> culled) {
        List<String> films = new ArrayList<>();
        BlockPos pos = new BlockPos(x, y, z);
        // Each film is printed as side, plane and from-to span to four decimals; Locale.ROOT keeps
        // the decimal point the same on any machine.
        FilmLayout.collect(Minecraft.getInstance().level, pos, Scene.level().getBlockState(pos), pane, culled::test, FILMS,
                (side, plane, from, to, sprite, gap) -> films.add(String.format(Locale.ROOT, "%s %.4f %.4f-%.4f",
                        side, plane, from, to)));
        return films;
    }

    @Test
    void rainReachesTheGlassFromTheSkyWithinThreeCellsUnlessSomethingShelters() {
        Games.world(game, Biomes.PLAINS);
        for (int x : new int[]{10, 20, 30, 40}) {
            Scene.fill(x, 1, 0, x, 1, 0, Blocks.GLASS);
        }
        // Stone roofs at y 3 on the south side reach out to z REACH, REACH - 1 and 1. The x 10
        // roof covers the full reach, so its south face is not reached. The x 20 roof stops one
        // short and rain comes through.
        Scene.fill(10, 3, 1, 10, 3, RainExposure.REACH, Blocks.STONE);
        Scene.fill(20, 3, 1, 20, 3, RainExposure.REACH - 1, Blocks.STONE);
        Scene.fill(30, 3, 1, 30, 3, 1, Blocks.STONE);
        // At x 30 the fence at z 2, under the open end of the one-cell roof, still keeps the south
        // face dry.
        Scene.fill(30, 1, 2, 30, 1, 2, Blocks.OAK_FENCE);
        Scene.fill(40, 1, 1, 40, 1, 1, Blocks.LANTERN);
        // A lantern on the south and a pane on the north of x 40; the asserts below show both
        // sides of that glass lose every flag.
        Scene.fill(40, 1, -1, 40, 1, -1, Blocks.GLASS_PANE);

        // OPEN | RAINY is what sky-exposed glass in plains gets; REACHED is added only where the
        // rain gets through to the face.
        int rain = RainExposure.OPEN | RainExposure.RAINY;
        assertEquals(rain | RainExposure.REACHED, check(10, 1, 0, Direction.NORTH));
        assertEquals(rain, check(10, 1, 0, Direction.SOUTH));
        assertEquals(rain | RainExposure.REACHED, check(20, 1, 0, Direction.SOUTH));
        assertEquals(rain, check(30, 1, 0, Direction.SOUTH));
        assertEquals(0, check(40, 1, 0, Direction.SOUTH));
        assertEquals(0, check(40, 1, 0, Direction.NORTH));
        // The film goes only where the rain reaches.
        assertEquals(List.of("NORTH 0.0000 0.0000-1.0000", "EAST 1.0000 0.0000-1.0000", "WEST 0.0000 0.0000-1.0000"),
                films(10, 1, 0, false, side -> false));
    }

    @Test
    void frostIsOutsideOnTheSideNearerTheSkyAndTheEdgesAreTheSidesWithoutGlass() {
        Games.world(game, Biomes.SNOWY_PLAINS);
        Scene.window(0);
        Scene.fill(10, 1, 0, 11, 2, 0, Blocks.GLASS);
        // This stone roofs only the north side of the glass at x 10. The asserts show x 10 counts
        // only its south as outside, while x 11, with no roof, counts its north as outside.
        Scene.fill(10, 3, -2, 10, 3, -1, Blocks.STONE);

        // In the snowy biome COLD takes the place of RAINY.
        assertEquals(RainExposure.OPEN | RainExposure.COLD | RainExposure.REACHED, check(1, 2, 0, Direction.SOUTH));
        assertTrue(RainExposure.outside(Minecraft.getInstance().level, new BlockPos(10, 1, 0), Direction.SOUTH));
        assertFalse(RainExposure.outside(Minecraft.getInstance().level, new BlockPos(10, 1, 0), Direction.NORTH));
        assertTrue(RainExposure.outside(Minecraft.getInstance().level, new BlockPos(11, 1, 0), Direction.NORTH));
        // Each bit marks a side of the face that has no glass beside it. The lower block at x 10
        // lacks glass below and to the west, and the upper block at x 11 lacks glass above and to
        // the east.
        assertEquals(2 | 4, RainExposure.windowEdges(Minecraft.getInstance().level, new BlockPos(10, 1, 0), Direction.SOUTH));
        assertEquals(1 | 8, RainExposure.windowEdges(Minecraft.getInstance().level, new BlockPos(11, 2, 0), Direction.SOUTH));

        // The tick meshes the section so its quads can be read.
        game.tick();
        // The regex keeps the sprite name up to its first underscore, plus the trailing number
        // when the name ends in one. This lets names that differ per frame and size be compared by
        // kind.
        assertEquals(List.of("frostin_11", "frostin_11", "frost_7", "frost_7", "snow_", "snow_"),
                game.minecraft.levelExtractor.quads(new BlockPos(1, 2, 0)).stream()
                        .map(q -> q.sprite().contents().getPath().replaceAll("block/(\\w+?_(\\d+$)?).*", "$1")).toList());

        WeatherGlassConfig.get().insideFrost = false;
        // allChanged and a tick rebuild the meshes with inside frost off. The flag is put back at
        // once for later tests, and the quads read below were already built.
        game.minecraft.levelExtractor.allChanged();
        game.tick();
        WeatherGlassConfig.get().insideFrost = true;
        // The six quads above less the two inside-frost ones.
        assertEquals(4, game.minecraft.levelExtractor.quads(new BlockPos(1, 2, 0)).size());
    }

    @Test
    void paneFilmsSpanTheArmsThatJoinAndCulledBlockSidesGetNone() {
        Games.world(game, Biomes.PLAINS);
        Scene.fill(9, 1, 0, 9, 1, 0, Blocks.STONE);
        Scene.fill(10, 1, 0, 10, 1, 0, Blocks.GLASS_PANE);
        Scene.fill(20, 1, 0, 20, 1, 0, Blocks.GLASS_PANE);
        Scene.fill(29, 1, 0, 29, 1, 0, Blocks.STONE);
        Scene.fill(30, 1, 1, 30, 1, 1, Blocks.STONE);
        Scene.fill(30, 1, 0, 30, 1, 0, Blocks.GLASS_PANE);
        Scene.fill(40, 1, 0, 40, 1, 0, Blocks.GLASS);
        // setBlock puts the pane's default state, so join recomputes its arms from the neighbours.
        // The post fills the middle 2/16 of the block, so the pane planes sit at 0.4375 (7/16) and
        // 0.5625 (9/16).
        for (int x : new int[]{10, 20, 30}) {
            Scene.join(x, 1, 0);
        }

        // Joined to the west only: both faces run from the west edge to the far side of the post.
        assertEquals(List.of("NORTH 0.4375 0.0000-0.5625", "SOUTH 0.5625 0.0000-0.5625"),
                films(10, 1, 0, true, side -> true));
        // A post with no arms has no glass face.
        assertEquals(List.of(), films(20, 1, 0, true, side -> false));
        // Joined west and south: no film on the joined sides.
        assertEquals(List.of("NORTH 0.4375 0.0000-0.5625", "EAST 0.5625 0.4375-1.0000"),
                films(30, 1, 0, true, side -> false));
        // A whole block leaves out its culled sides.
        assertEquals(List.of("NORTH 0.0000 0.0000-1.0000", "WEST 0.0000 0.0000-1.0000"),
                films(40, 1, 0, false, side -> side == Direction.EAST || side == Direction.SOUTH));
    }
}
