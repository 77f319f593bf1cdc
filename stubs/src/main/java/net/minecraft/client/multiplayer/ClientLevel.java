/* Stand-in for Minecraft's ClientLevel: the client's view of the shared block store, with its biome for
   meshing (Fabric's biome access on the render view) and a ray clip through whole blocks. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final RandomSource random = RandomSource.create(0);

    public ClientLevel(Store store) {
        super(store);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(getBiomeValue());
    }

    @Override
    public boolean hasBiomes() {
        return true;
    }

    @Override
    public Holder<Biome> getBiomeFabric(BlockPos pos) {
        return getBiome(pos);
    }

    public int getSeaLevel() {
        return 63;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Walks the ray cell by cell and stops at the first block that isn't air (every block a whole cube here),
     * giving that block, the face the ray entered by and the point it entered at.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(start[a]);
            step[a] = delta[a] > 0 ? 1 : -1;
            double border = delta[a] > 0 ? cell[a] + 1 - start[a] : start[a] - cell[a];
            next[a] = delta[a] == 0 ? Double.POSITIVE_INFINITY : border / Math.abs(delta[a]);
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN},
                {Direction.SOUTH, Direction.NORTH}};
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[axis];
            if (t > 1) {
                return new BlockHitResult(HitResult.Type.MISS, to, Direction.UP, new BlockPos(cell[0], cell[1], cell[2]));
            }
            cell[axis] += step[axis];
            next[axis] += 1 / Math.abs(delta[axis]);
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!getBlockState(pos).isAir()) {
                Vec3 hit = new Vec3(from.x + delta[0] * t, from.y + delta[1] * t, from.z + delta[2] * t);
                return new BlockHitResult(HitResult.Type.BLOCK, hit, faces[axis][step[axis] > 0 ? 1 : 0], pos);
            }
        }
    }
}
