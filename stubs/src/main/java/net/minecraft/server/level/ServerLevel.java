// Stand-in: Minecraft's server level.
package net.minecraft.server.level;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.*;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final DimensionDataStorage storage = new DimensionDataStorage();
    public final Set<ChunkPos> unloadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension); this.server = server; }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return storage; }
    public WorldBorder getWorldBorder() { return border; }
    public PathTypeCache getPathTypeCache() { return new PathTypeCache(); }
    /**
     * Every level spans -64 to 320 here, the overworld's range; Minecraft's nether spans 0 to 256.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean hasChunkAt(BlockPos pos) { return !unloadedChunks.contains(new ChunkPos(pos)); }
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }
    public void setBlockAndUpdate(BlockPos pos, BlockState state) { blocks.put(pos, state); }
    public boolean noCollision(Entity entity, AABB box) { return !anyBlock(box, BlockState::solid); }
    public boolean containsAnyLiquid(AABB box) { return anyBlock(box, BlockState::liquid); }

    private boolean anyBlock(AABB box, Predicate<BlockState> test) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (test.test(getBlockState(pos))) return true;
        return false;
    }

    public boolean addFreshEntity(Entity entity) { entities.put(entity.getUUID(), entity); return NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity)) != null; }

    public void removeEntity(Entity entity) { if (entities.remove(entity.getUUID(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity)); }
    public Entity getEntity(UUID id) { return entities.get(id); }
    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public static class WorldBorder {
        private double half = 3e7;
        public void setSize(double size) { half = size / 2; }
        public boolean isWithinBounds(BlockPos p) { return isWithinBounds(new AABB(p.getX(), 0, p.getZ(), p.getX() + 1, 0, p.getZ() + 1)); }
        public boolean isWithinBounds(AABB box) { return box.maxX > -half && box.minX < half && box.maxZ > -half && box.minZ < half; }
    }

    public record PathTypeCache() {
        /**
         * Only BLOCKED, WATER or OPEN come out here; Minecraft also gives types such as LAVA,
         * FENCE and fire damage.
         */
        public PathType getOrCompute(ServerLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            return state.solid() ? PathType.BLOCKED : state.liquid() ? PathType.WATER : PathType.OPEN;
        }
    }

    public class DimensionDataStorage {
        private final Map<String, SavedData> loaded = new HashMap<>();

        public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
            CompoundTag saved = server.worldFiles.get(file(name));
            // null is passed as the registry lookup here, where Minecraft passes the level's
            // registries.
            return (T) loaded.computeIfAbsent(name, key -> saved == null ? factory.constructor().get() : factory.deserializer().apply(saved, null));
        }

        public void save() { loaded.forEach((name, data) -> { if (data.isDirty()) server.worldFiles.put(file(name), data.save(new CompoundTag(), null)); }); }

        private String file(String name) { return dimension().location() + "/" + name; }
    }
}
