// Stand-in: Minecraft's walking path evaluator.
package net.minecraft.world.level.pathfinder;
import net.minecraft.core.*;

public class WalkNodeEvaluator {
    public static PathType getPathTypeStatic(PathfindingContext context, BlockPos.MutableBlockPos pos) {
        PathType type = context.getPathTypeFromState(pos.getX(), pos.getY(), pos.getZ());
        // Minecraft also weighs nearby hazards like fire.
        return type == PathType.OPEN && context.getPathTypeFromState(pos.getX(), pos.getY() - 1, pos.getZ()) == PathType.BLOCKED ? PathType.WALKABLE : type;
    }
}
