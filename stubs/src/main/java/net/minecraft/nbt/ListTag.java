// Stand-in: Minecraft's NBT list.
package net.minecraft.nbt;
import java.util.*;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();
    public int size() { return items.size(); }
    /**
     * An out-of-range index throws here; Minecraft returns an empty compound.
     */
    public CompoundTag getCompound(int i) { return items.get(i) instanceof CompoundTag tag ? tag : new CompoundTag(); }
    public boolean add(Tag tag) { return items.add(tag); }
}
