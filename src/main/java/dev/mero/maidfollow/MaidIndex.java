/*
 * Saved world data stored in the overworld's data storage. It maps each maid UUID to her owner,
 * dimension and last known chunk. remember, forget and importOriginalRecords change the map and
 * mark it dirty so the game writes it. FollowManager and Recall read and write entries directly,
 * and Recall also calls setDirty itself.
 */
package dev.mero.maidfollow;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class MaidIndex extends SavedData {
    /**
     * x and z are chunk coordinates, not block coordinates.
     */
    public record Entry(UUID maid, UUID owner, ResourceKey<Level> dimension, int x, int z) {}

    /**
     * Keyed by maid UUID, so each maid has one record. Insertion order fixes the order of saving
     * and of the tick loop.
     */
    final Map<UUID, Entry> entries = new LinkedHashMap<>();

    /**
     * Returns the same instance for the server once it exists, loading it from disk or starting
     * empty.
     */
    public static MaidIndex get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(MaidIndex::new, (tag, lookup) -> load(tag)), MaidAlwaysFollow.ID);
    }

    public static MaidIndex load(CompoundTag root) {
        MaidIndex index = new MaidIndex();
        // An absent list reads as empty. Records with an unparseable dimension or a missing UUID
        // are skipped instead of failing the load.
        ListTag maids = root.getList("Maids", Tag.TAG_COMPOUND);
        for (int i = 0; i < maids.size(); i++) {
            CompoundTag tag = maids.getCompound(i);
            ResourceLocation level = ResourceLocation.tryParse(tag.getString("Dimension"));
            if (level != null && tag.hasUUID("Maid") && tag.hasUUID("Owner")) {
                Entry entry = new Entry(tag.getUUID("Maid"), tag.getUUID("Owner"), ResourceKey.create(Registries.DIMENSION, level), tag.getInt("X"), tag.getInt("Z"));
                index.entries.put(entry.maid(), entry);
            }
        }
        return index;
    }

    public void remember(EntityMaid maid) {
        if (maid.getOwnerUUID() == null || !maid.isTame()) return;
        ChunkPos chunk = maid.chunkPosition();
        Entry entry = new Entry(maid.getUUID(), maid.getOwnerUUID(), maid.level().dimension(), chunk.x, chunk.z);
        // put returns the previous record, so the data is marked dirty only when something
        // changed, such as a new chunk. A maid standing still does not cause writes.
        if (!entry.equals(entries.put(entry.maid(), entry))) setDirty();
    }

    public void forget(UUID maid) { if (entries.remove(maid) != null) setDirty(); }

    /** Imports this owner's maid records kept by Touhou Little Maid that are not indexed yet. */
    public void importOriginalRecords(MinecraftServer server, UUID owner) {
        MaidWorldData old = MaidWorldData.get(server.overworld());
        if (old == null) return;
        List<MaidInfo> oldMaids = old.getInfos(owner);
        if (oldMaids == null) return;
        for (MaidInfo info : oldMaids) {
            ResourceLocation level = ResourceLocation.tryParse(info.getDimension());
            // Records already indexed win, and records naming another owner are skipped. The shift
            // turns block coordinates into chunk coordinates with floor rounding, so x = -17 gives
            // chunk -2.
            if (level != null && owner.equals(info.getOwnerId()) && !entries.containsKey(info.getEntityId())) {
                BlockPos pos = info.getChunkPos();
                Entry entry = new Entry(info.getEntityId(), owner, ResourceKey.create(Registries.DIMENSION, level),
                        pos.getX() >> 4, pos.getZ() >> 4);
                entries.put(entry.maid(), entry); setDirty();
            }
        }
    }

    /**
     * Writes the same keys load reads.
     */
    public CompoundTag save(CompoundTag root, HolderLookup.Provider lookup) {
        ListTag maids = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Maid", entry.maid()); tag.putUUID("Owner", entry.owner());
            tag.putString("Dimension", entry.dimension().location().toString());
            tag.putInt("X", entry.x()); tag.putInt("Z", entry.z()); maids.add(tag);
        }
        root.put("Maids", maids); return root;
    }
}
