// Stand-in: Minecraft's level.
package net.minecraft.world.level;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse("the_nether"));

    /**
     * Always false here; Minecraft's client levels set it true.
     */
    public final boolean isClientSide = false;
    private final ResourceKey<Level> dimension;
    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }
}
