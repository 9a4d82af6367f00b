// Stand-in: Minecraft's mob.
package net.minecraft.world.entity;
import net.minecraft.server.level.*;

/** No AI runs here, so there is no path to stop and no target to keep. */
public class Mob extends LivingEntity {
    public Entity leashHolder;

    public Mob(ServerLevel level) { super(level); }

    public boolean isLeashed() { return leashHolder != null; }
    public void dropLeash(boolean broadcast, boolean dropItem) { leashHolder = null; }
    public PathNavigation getNavigation() { return new PathNavigation(); }
    public void setTarget(LivingEntity target) {}
    public static class PathNavigation { public void stop() {} }
}
