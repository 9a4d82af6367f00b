// Stand-in: Minecraft's brain memory types.
package net.minecraft.world.entity.ai.memory;

public enum MemoryModuleType { WALK_TARGET, LOOK_TARGET, ATTACK_TARGET, PATH }
