/* Stand-in for Minecraft's ServerLevel: the server's side of the shared block store. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel(Store store) {
        super(store);
    }

    /** Sets the block; the client sees it at once and meshes its section on the next tick. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags ignored; Minecraft honours them.
        setBlockState(pos, state);
        return true;
    }
}
