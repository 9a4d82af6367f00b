// Stand-in: Minecraft's pathfinding context.
package net.minecraft.world.level.pathfinder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

public abstract class PathfindingContext {
    /**
     * Keeps neither argument, unlike the game's context, which holds both.
     */
    public PathfindingContext(ServerLevel level, Mob mob) {}

    public abstract PathType getPathTypeFromState(int x, int y, int z);
}
