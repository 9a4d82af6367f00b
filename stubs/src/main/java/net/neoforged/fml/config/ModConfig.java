// Stand-in: NeoForge's mod config kinds.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { SERVER }
}
