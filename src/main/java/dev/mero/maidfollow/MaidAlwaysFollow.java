/*
 * Mod entry point. It defines a server config with three values: offline loading, recall distance
 * and check interval. It creates a chunk ticket controller, registers the config and the
 * controller on the mod bus, and registers one FollowManager on the game event bus. FollowManager
 * reads the config values each tick and forces maid chunks through this controller.
 */
package dev.mero.maidfollow;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

@Mod(MaidAlwaysFollow.ID)
public final class MaidAlwaysFollow {
    public static final String ID = "maid_always_follow";

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue KEEP_OFFLINE = BUILDER
            .comment("Keep owned maids ticking while their owner is offline. Costs server resources.")
            .define("keepLoadedWhenOwnerOffline", true);
    public static final ModConfigSpec.IntValue DISTANCE = BUILDER
            .comment("Automatically recall following maids farther away than this many blocks.")
            .defineInRange("teleportDistance", 24, 8, 1024);
    public static final ModConfigSpec.IntValue INTERVAL = BUILDER
            .comment("Ticks between automatic recall attempts (20 ticks = 1 second).")
            .defineInRange("checkIntervalTicks", 20, 5, 200);
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * When saved tickets are validated on level load, every entity-owned and block-owned ticket of
     * this controller is removed. FollowManager forces chunks again from the index on its next
     * ticks.
     */
    public static final TicketController TICKETS = new TicketController(
            ResourceLocation.fromNamespaceAndPath(ID, "maids"),
            (level, helper) -> { helper.getEntityTickets().keySet().forEach(helper::removeAllTickets); helper.getBlockTickets().keySet().forEach(helper::removeAllTickets); });

    public MaidAlwaysFollow(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SPEC);
        // The controller must be registered through this event before forceChunk can be used with
        // it.
        modBus.addListener((RegisterTicketControllersEvent event) -> event.register(TICKETS));
        NeoForge.EVENT_BUS.register(new FollowManager());
    }
}
