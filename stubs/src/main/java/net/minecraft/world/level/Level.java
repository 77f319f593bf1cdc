/* Stand-in for Minecraft's Level: the block store, weather and time that ServerLevel and ClientLevel share. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
    /** The bottom of the world. */
    public static final int MIN_Y = -64;

    protected final Store store;

    protected Level(Store store) {
        this.store = store;
    }

    public BlockState getBlockState(BlockPos pos) {
        return store.get(pos);
    }

    protected void setBlockState(BlockPos pos, BlockState state) {
        store.set(pos, state);
    }

    /** One above the top block at x, z that the heightmap's predicate takes. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = store.top; y >= MIN_Y; y--) {
            if (type.isOpaque().test(store.get(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    public Biome getBiomeValue() {
        return store.biome;
    }

    public float getRainLevel(float partialTick) {
        return store.rain;
    }

    public float getThunderLevel(float partialTick) {
        return store.thunder;
    }

    /** Night, from dusk to dawn. */
    public boolean isDarkOutside() {
        long time = Math.floorMod(store.dayTime, 24000L);
        return time >= 13000 && time < 23000;
    }

    /** The weather, set by the weather command. */
    public void setWeather(float rain, float thunder) {
        store.rain = rain;
        store.thunder = thunder;
    }

    public void setDayTime(long time) {
        store.dayTime = time;
    }

    /** The sections holding placed blocks. */
    public Set<Section> sections() {
        return store.sections.keySet();
    }

    /** The placed blocks of a section; the generated layers below hold no glass and are not listed. */
    public Map<BlockPos, BlockState> blocksIn(Section section) {
        return store.sections.getOrDefault(section, Map.of());
    }

    /** A 16-block cube of the world. */
    public record Section(int x, int y, int z) {
        public static Section of(BlockPos pos) {
            return new Section(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
        }
    }

    /** The world's blocks: generated layers from {@link #MIN_Y} up, then the blocks placed by section. */
    public static final class Store {
        private final List<BlockState> layers;
        private final Biome biome;
        private final Map<Section, Map<BlockPos, BlockState>> sections = new HashMap<>();
        private final Consumer<BlockPos> changed;
        private int top;
        private float rain;
        private float thunder;
        private long dayTime;

        public Store(List<BlockState> layers, Biome biome, Consumer<BlockPos> changed) {
            this.layers = layers;
            this.biome = biome;
            this.changed = changed;
            this.top = MIN_Y + layers.size() - 1;
        }

        BlockState get(BlockPos pos) {
            BlockState placed = sections.getOrDefault(Section.of(pos), Map.of()).get(pos);
            if (placed != null) {
                return placed;
            }
            int layer = pos.getY() - MIN_Y;
            return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
        }

        void set(BlockPos pos, BlockState state) {
            pos = pos.immutable();
            sections.computeIfAbsent(Section.of(pos), s -> new HashMap<>()).put(pos, state);
            top = Math.max(top, pos.getY());
            changed.accept(pos);
        }
    }
}
