// Stand-in: the maid mod's record of a maid.
package com.github.tartaricacid.touhoulittlemaid.world.data;
import java.util.*;
import net.minecraft.core.*;

public record MaidInfo(String getDimension, BlockPos getChunkPos, UUID getOwnerId, UUID getEntityId) {}
