/*
 * Hosts the mod outside a real game: the static block gives a fresh mod bus and CONTAINER to the
 * mod and posts the ticket-controller registration before any server exists. The helpers build a
 * floored server, a logged-in owner and tame maids for the tests. main runs three maids through 40
 * ticks and two commands, then prints where each maid is, its forced chunks and the owner's chat.
 */
package dev.mero.maidfollow.example;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import dev.mero.maidfollow.MaidAlwaysFollow;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;

/** Plays the host: loads the mod once per JVM; main runs its jobs once. */
public final class Example {
    public static final ModContainer CONTAINER = new ModContainer();

    static {
        IEventBus modBus = BusBuilder.builder().build();
        new MaidAlwaysFollow(modBus, CONTAINER);
        // Posted once here so that the mod's ticket controller is in the registered set, which
        // every MinecraftServer constructor validates for each level.
        modBus.post(new RegisterTicketControllersEvent());
    }

    /**
     * Lays stone at y 63 for x and z in -40..40 in each level, so y 64 there is standing height;
     * passing the same map again restarts from what was saved into it.
     */
    public static MinecraftServer startServer(Map<String, CompoundTag> worldFiles) {
        MinecraftServer server = new MinecraftServer(worldFiles);
        for (ServerLevel level : server.getAllLevels())
            for (int x = -40; x <= 40; x++) for (int z = -40; z <= 40; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), BlockState.STONE);
        return server;
    }

    public static ServerPlayer logIn(MinecraftServer server) {
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static EntityMaid spawnMaid(ServerLevel level, ServerPlayer owner, double x, double z) {
        EntityMaid maid = new EntityMaid(level);
        maid.tame = true;
        maid.owner = owner.getUUID();
        maid.setPos(x, 64, z);
        level.addFreshEntity(maid);
        return maid;
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = startServer(new HashMap<>());
        ServerPlayer owner = logIn(server);
        // The first maid is 30 blocks from the owner, past the default distance 24; the second is
        // as far but sits; the third is in the nether. The printed labels follow this order.
        EntityMaid[] maids = {spawnMaid(server.overworld(), owner, 30.5, 0.5), spawnMaid(server.overworld(), owner, -30.5, 0.5),
                spawnMaid(server.getLevel(Level.NETHER), owner, 5.5, 5.5)};
        maids[1].orderedToSit = true;
        server.tick(40);
        server.performCommand(owner, "/maidfollow status");
        server.performCommand(owner, "/maidfollow recall");
        for (int i = 0; i < maids.length; i++)
            System.out.println(List.of("far", "sitting", "nether").get(i) + " maid in " + maids[i].level().dimension().location() + " at " + maids[i].position()
                    + ", forced chunks " + MaidAlwaysFollow.TICKETS.forcedChunks((ServerLevel) maids[i].level(), maids[i].getUUID()));
        owner.chat.forEach(line -> System.out.println("chat: " + line));
        server.stopServer();
    }
}
