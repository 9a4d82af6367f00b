// Stand-in: Minecraft's block state.
package net.minecraft.world.level.block.state;
import java.util.*;
import net.minecraft.resources.*;

public record BlockState(boolean solid, boolean liquid, Set<ResourceLocation> tags) {
    public static final BlockState AIR = new BlockState(false, false, Set.of());
    public static final BlockState STONE = new BlockState(true, false, Set.of());
    public static final BlockState WATER = new BlockState(false, true, Set.of());
    /**
     * Any non-solid, non-liquid state is air here, unlike Minecraft.
     */
    public boolean isAir() { return !solid && !liquid; }
    public boolean is(ResourceLocation tag) { return tags.contains(tag); }
}
