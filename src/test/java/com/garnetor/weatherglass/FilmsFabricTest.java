/*
 * On a fabric game, the test meshes the Scene.window wall and checks the rain films on its row of
 * four glass blocks. Each block gets two translucent quads using the rain64 sprites: the outward
 * south face and its north back face. Each south quad's corner positions lie just past the glass
 * surface. Turning rain off and rebuilding every section must leave no film quads at all.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.extract.LevelExtractor.Quad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class FilmsFabricTest {
    @Test
    void rainFilmsOnTheOutsideFacesOfGlassAndPanes() throws Exception {
        Main game = Games.start("fabric");
        Games.world(game, Biomes.PLAINS);
        Scene.window(0);
        game.tick();

        for (int x = 1; x <= 4; x++) {
            List<Quad> quads = game.minecraft.levelExtractor.quads(new BlockPos(x, 2, 0));
            assertEquals(2, quads.size(), "films at x " + x);
            // In Scene.window the panes are at x 2 and 3, with glass at x 1 and stained glass at x
            // 4.
            boolean pane = x == 2 || x == 3;
            Quad out = quads.get(0);
            Quad back = quads.get(1);
            assertEquals(Direction.SOUTH, out.face());
            // A pane's face sits inside its block, so it has no cull face; a whole block's south
            // face lies on the block boundary and culls on SOUTH.
            assertEquals(pane ? null : Direction.SOUTH, out.cullFace());
            assertEquals(Direction.NORTH, back.face());
            assertNull(back.cullFace());
            assertEquals(ChunkSectionLayer.TRANSLUCENT, out.layer());
            assertTrue(out.sprite().contents().getPath().startsWith("block/rain64_"), out.sprite().toString());
            // A pane face is at 9/16 = 0.5625 and a whole block's at 1; the added 0.0025 puts the
            // film just beyond the glass surface, giving 0.565 and 1.0025.
            float z = pane ? 0.5625F + 0.0025F : 1.0025F;
            // Across the whole face: the panes join on both arms.
            assertArrayEquals(new float[]{0, 1, z, 0, 0, z, 1, 0, z, 1, 1, z}, out.positions(), 1e-6F);
        }

        // Rain off, every section rebuilt, and no quad anywhere.
        WeatherGlassConfig.get().rainAmount = WeatherGlassConfig.OFF;
        game.minecraft.levelExtractor.allChanged();
        game.tick();
        assertTrue(game.minecraft.levelExtractor.allQuads().isEmpty());
    }
}
