// Stand-in: NeoForge's EntityJoinLevelEvent.
package net.neoforged.neoforge.event.entity;
import net.minecraft.world.entity.Entity;

/**
 * Cancellable in NeoForge, not here.
 */
public class EntityJoinLevelEvent extends EntityEvent {
    public EntityJoinLevelEvent(Entity entity) { super(entity); }
}
