/*
 * On a neoforge game, checks that each south rain film on the Scene.window glass row carries its
 * sprite's atlas UVs. The corners must come in the same order as the positions the fabric test
 * checks.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.extract.LevelExtractor.Quad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class FilmsNeoForgeTest {
    @Test
    void filmPartsCarryTheFilmSpritesUvs() throws Exception {
        Main game = Games.start("neoforge");
        Games.world(game, Biomes.PLAINS);
        Scene.window(0);
        game.tick();

        for (int x = 1; x <= 4; x++) {
            List<Quad> quads = game.minecraft.levelExtractor.quads(new BlockPos(x, 2, 0));
            assertEquals(2, quads.size(), "films at x " + x);
            // The south quad is picked by face rather than by index, so this check does not depend
            // on quad order.
            Quad out = quads.stream().filter(q -> q.face() == Direction.SOUTH).findFirst().orElseThrow();
            TextureAtlasSprite sprite = out.sprite();
            assertTrue(sprite.contents().getPath().startsWith("block/rain64_"), sprite.toString());
            // The corners run (U0,V0), (U0,V1), (U1,V1), (U1,V0), matching the fabric test's
            // positions: top-left, bottom-left, bottom-right, top-right.
            assertArrayEquals(new float[]{sprite.getU0(), sprite.getV0(), sprite.getU0(), sprite.getV1(),
                    sprite.getU1(), sprite.getV1(), sprite.getU1(), sprite.getV0()}, out.uvs(), 1e-6F);
        }
    }
}
