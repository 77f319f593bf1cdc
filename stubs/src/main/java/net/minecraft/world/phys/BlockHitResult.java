/* Stand-in for Minecraft's BlockHitResult: only what Weather Glass calls. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Type type;
    private final Vec3 location;
    private final Direction direction;
    private final BlockPos pos;

    /**
     * Takes the type as given, unlike Minecraft, where it is BLOCK unless built through miss().
     */
    public BlockHitResult(Type type, Vec3 location, Direction direction, BlockPos pos) {
        this.type = type;
        this.location = location;
        this.direction = direction;
        this.pos = pos;
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Vec3 getLocation() {
        return location;
    }
}
