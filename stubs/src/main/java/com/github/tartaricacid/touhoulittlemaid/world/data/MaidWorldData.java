// Stand-in: the maid mod's saved maid records.
package com.github.tartaricacid.touhoulittlemaid.world.data;
import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Kept for one server run: saving it is the maid mod's business. */
public class MaidWorldData extends SavedData {
    private final List<MaidInfo> infos = new ArrayList<>();

    public static MaidWorldData get(ServerLevel level) {
        // The load function ignores the stored tag and returns empty data, so nothing saved is
        // read back.
        return level.getDataStorage().computeIfAbsent(new Factory<>(MaidWorldData::new, (tag, lookup) -> new MaidWorldData()), "touhou_little_maid");
    }

    public List<MaidInfo> getInfos(UUID owner) {
        List<MaidInfo> owned = infos.stream().filter(info -> owner.equals(info.getOwnerId())).toList();
        return owned.isEmpty() ? null : owned;
    }

    public void addInfo(MaidInfo info) { infos.add(info); }

    @Override public CompoundTag save(CompoundTag root, HolderLookup.Provider lookup) { return root; }
}
