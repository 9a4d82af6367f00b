// Stand-in: Minecraft's living entity.
package net.minecraft.world.entity;
import java.util.*;
import net.minecraft.server.level.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.ai.memory.*;
import net.neoforged.neoforge.common.*;
import net.neoforged.neoforge.event.entity.living.*;

public class LivingEntity extends Entity {
    public float health = 20;
    public boolean sleeping;
    public final List<MobEffectInstance> effects = new ArrayList<>();

    public LivingEntity(ServerLevel level) { super(level); }

    @Override public boolean isAlive() { return super.isAlive() && health > 0; }
    /**
     * Always appends; Minecraft merges effects already present.
     */
    public boolean addEffect(MobEffectInstance effect) { return effects.add(effect); }
    public boolean isSleeping() { return sleeping; }
    public void stopSleeping() { sleeping = false; }
    /**
     * A new, empty brain each call, unlike Minecraft's one brain per entity.
     */
    public Brain getBrain() { return new Brain(); }

    public boolean causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        int damage = event.isCanceled() ? 0 : (int) Math.ceil((event.getDistance() - 3) * event.getDamageMultiplier());
        if (damage > 0) health -= damage;
        return damage > 0;
    }

    /** No AI runs here, so the brain holds no memories. */
    public static class Brain { public void eraseMemory(MemoryModuleType type) {} }
}
