// Stand-in: the maid mod's maid.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;

public class EntityMaid extends TamableAnimal {
    public boolean sittingPose, homeMode;

    public EntityMaid(ServerLevel level) { super(level); }

    public boolean isMaidInSittingPose() { return sittingPose; }
    public boolean isHomeModeEnable() { return homeMode; }
}
