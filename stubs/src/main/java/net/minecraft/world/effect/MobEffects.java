// Stand-in: Minecraft's mob effects.
package net.minecraft.world.effect;

public enum MobEffects { SLOW_FALLING }
