// Stand-in: NeoForge's player events.
package net.neoforged.neoforge.event.entity.player;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class PlayerEvent extends EntityEvent {
    protected PlayerEvent(ServerPlayer player) { super(player); }
    public static class PlayerLoggedInEvent extends PlayerEvent { public PlayerLoggedInEvent(ServerPlayer player) { super(player); } }
}
