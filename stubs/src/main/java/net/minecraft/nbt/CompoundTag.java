// Stand-in: Minecraft's NBT compound.
package net.minecraft.nbt;
import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putUUID(String key, UUID value) { values.put(key, value); }
    /**
     * type is ignored here; Minecraft gives an empty list when the stored list holds another tag
     * type.
     */
    public ListTag getList(String key, int type) { return (ListTag) values.getOrDefault(key, new ListTag()); }
    public String getString(String key) { return (String) values.getOrDefault(key, ""); }
    public int getInt(String key) { return (int) values.getOrDefault(key, 0); }
    public boolean getBoolean(String key) { return (boolean) values.getOrDefault(key, false); }
    public UUID getUUID(String key) { return (UUID) values.get(key); }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public void remove(String key) { values.remove(key); }
}
