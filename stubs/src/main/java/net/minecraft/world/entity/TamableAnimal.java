// Stand-in: Minecraft's tamable animal.
package net.minecraft.world.entity;
import java.util.*;
import net.minecraft.server.level.*;

public class TamableAnimal extends Mob {
    public boolean tame, orderedToSit;
    public UUID owner;

    public TamableAnimal(ServerLevel level) { super(level); }

    public boolean isTame() { return tame; }
    public UUID getOwnerUUID() { return owner; }
    public boolean isOrderedToSit() { return orderedToSit; }
}
