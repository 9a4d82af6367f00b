// Stand-in: Minecraft's namespaced ID.
package net.minecraft.resources;
import java.util.regex.*;

public record ResourceLocation(String namespace, String path) {
    private static final Pattern FORM = Pattern.compile("(?:([a-z0-9_.-]+):)?([a-z0-9_.\\-/]+)");
    /**
     * No validation here; Minecraft throws for characters outside the allowed set.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    public static ResourceLocation tryParse(String text) {
        Matcher m = FORM.matcher(text);
        return m.matches() ? new ResourceLocation(m.group(1) == null ? "minecraft" : m.group(1), m.group(2)) : null;
    }

    @Override public String toString() { return namespace + ":" + path; }
}
