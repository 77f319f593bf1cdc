/*
 * Checks breath fog on cold glass, with the player placed just inside a window and looking at it.
 * A patch must appear on a breath sprite slot for the glass face, get painted in the atlas, and
 * dry away once the look turns. Further tests cover a corner patch spreading to four blocks and a
 * second patch waiting behind the first. Others cover the weakest patch giving way when all slots
 * are taken, and a new world dropping all patches. One fabric game is shared, and each test joins
 * a fresh snowy world.
 */
package com.garnetor.weatherglass.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.garnetor.weatherglass.Games;
import com.garnetor.weatherglass.Scene;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BreathFogTest {
    private static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start("fabric");
    }

    /** Puts the player's eyes at x, y, z, looking level with the yaw (0 south, 180 north). */
    private static void look(double x, double y, double z, float yaw) {
        // setPos places the feet, so the eye height is taken off to put the eyes at y.
        game.minecraft.player.setPos(x, y - game.minecraft.player.getEyeHeight(), z);
        game.minecraft.player.setYRot(yaw);
    }

    @Test
    void breathFogsTheColdGlassLookedAtAndGoesOnceTheLookTurnsAway() {
        Games.world(game, Biomes.SNOWY_PLAINS);
        Scene.window(0);
        BlockPos glass = new BlockPos(1, 2, 0);
        // Eyes 0.6 blocks north of the glass at (1, 2, 0), facing south, so the face looked at is
        // its NORTH side.
        look(1.5, 2.5, -0.6, 0);
        game.run(60);
        assertEquals(1, BreathFog.patches());
        // The slot for this block face is -1 when no patch shows there.
        int slot = BreathFog.slot(glass, Direction.NORTH);
        assertTrue(slot >= 0);
        assertTrue(game.minecraft.levelExtractor.quads(glass).stream()
                .anyMatch(q -> q.sprite().contents().equals(FilmSprites.breathId(32, slot))));
        assertTrue(Games.painted(0, FilmSprites.breathId(32, slot)) > 0);
        // The mips average the fog's colour by alpha: its edge doesn't darken against the clear glass around it.
        byte[] mip = Games.sprite(FilmSprites.breathId(32, slot), 1);
        for (int i = 0; i < mip.length; i += 4) {
            if (mip[i + 3] != 0) {
                // Every visible pixel of mip 1 must have exactly the fog colour 236, 242, 248; &
                // 0xFF turns the signed bytes into 0 to 255.
                assertEquals(List.of(236, 242, 248), List.of(mip[i] & 0xFF, mip[i + 1] & 0xFF, mip[i + 2] & 0xFF));
            }
        }

        // Facing north from three blocks back, away from the glass, for 200 ticks.
        look(1.5, 2.5, -3, 180);
        game.run(200);
        assertEquals(0, BreathFog.patches());
        assertEquals(-1, BreathFog.slot(glass, Direction.NORTH));
        assertEquals(0, Games.painted(0, FilmSprites.breathId(32, slot)));
        assertTrue(game.minecraft.levelExtractor.quads(glass).stream()
                .noneMatch(q -> q.sprite().contents().getPath().contains("breath")));
    }

    @Test
    void aPatchNearACornerSpillsOntoTheThreeNeighbouringPanes() {
        Games.world(game, Biomes.SNOWY_PLAINS);
        Scene.fill(10, 1, 0, 11, 2, 0, Blocks.GLASS);
        // The point 11.05, 2.05 is just past the corner where the blocks at x 10 and 11, y 1 and
        // 2, meet, so one patch spans all four.
        look(11.05, 2.05, -0.6, 0);
        game.run(2);
        Set<Integer> slots = new HashSet<>();
        for (BlockPos pos : List.of(new BlockPos(10, 1, 0), new BlockPos(10, 2, 0), new BlockPos(11, 1, 0),
                new BlockPos(11, 2, 0))) {
            slots.add(BreathFog.slot(pos, Direction.NORTH));
        }
        assertEquals(1, BreathFog.patches());
        assertEquals(4, slots.size());
        // All four blocks have a slot, and the set of size 4 shows each block's slot is different.
        assertTrue(!slots.contains(-1));
    }

    @Test
    void aSecondPatchOnTheSameGlassKeepsTheFirstShownAndTakesOverWhenItDries() {
        Games.world(game, Biomes.SNOWY_PLAINS);
        BlockPos glass = new BlockPos(40, 2, 0);
        Scene.fill(40, 2, 0, 40, 2, 0, Blocks.GLASS);
        // The two looks fall 0.6 apart on the same face, making two patches there.
        look(40.2, 2.5, -0.6, 0);
        game.tick();
        int first = BreathFog.slot(glass, Direction.NORTH);
        look(40.8, 2.5, -0.6, 0);
        game.run(10);
        assertEquals(2, BreathFog.patches());
        assertEquals(first, BreathFog.slot(glass, Direction.NORTH));

        look(40.5, 2.5, -3, 180);
        // Ticks until one patch has dried, stopping after 200 ticks.
        for (int t = 0; t < 200 && BreathFog.patches() == 2; t++) game.tick();
        assertEquals(1, BreathFog.patches());
        int second = BreathFog.slot(glass, Direction.NORTH);
        assertTrue(second >= 0 && second != first);
        assertTrue(game.minecraft.levelExtractor.quads(glass).stream()
                .anyMatch(q -> q.sprite().contents().equals(FilmSprites.breathId(32, second))));
    }

    @Test
    void theWeakestPatchMakesRoomWhenAllSlotsAreTakenAndANewLevelDropsThemAll() {
        Games.world(game, Biomes.SNOWY_PLAINS);
        // SLOTS + 1 glass blocks two apart, one more than there are slots.
        for (int i = 0; i <= BreathFog.SLOTS; i++) {
            Scene.fill(20 + 2 * i, 2, 0, 20 + 2 * i, 2, 0, Blocks.GLASS);
        }
        for (int i = 0; i < BreathFog.SLOTS; i++) {
            look(20.5 + 2 * i, 2.5, -0.6, 0);
            game.tick();
        }
        // Looking away for 30 ticks lets the patches dry; the first, at x 20, has dried longest
        // and is the one dropped.
        look(0.5, 2.5, -3, 180);
        game.run(30);
        look(20.5 + 2 * BreathFog.SLOTS, 2.5, -0.6, 0);
        game.tick();
        assertEquals(BreathFog.SLOTS, BreathFog.patches());
        assertEquals(-1, BreathFog.slot(new BlockPos(20, 2, 0), Direction.NORTH));
        assertTrue(BreathFog.slot(new BlockPos(22, 2, 0), Direction.NORTH) >= 0);
        assertTrue(BreathFog.slot(new BlockPos(20 + 2 * BreathFog.SLOTS, 2, 0), Direction.NORTH) >= 0);

        // Joining a new world must clear every patch.
        Games.world(game, Biomes.SNOWY_PLAINS);
        game.tick();
        assertEquals(0, BreathFog.patches());
    }
}
