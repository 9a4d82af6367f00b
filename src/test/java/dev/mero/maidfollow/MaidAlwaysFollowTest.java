/*
 * Checks the mod end to end through the Example host. JUnit makes a new instance per test, so each
 * test gets a fresh server over its own world map and a logged-in owner, and stop saves and shuts
 * that server down afterwards. Tests drive time with server.tick and read results through TICKETS,
 * the mod's MaidIndex and the maids' fields. Some state outlives a test: KEEP_OFFLINE is reset in
 * stop, and refuseTravel, read by a listener added once on the global bus, is set back by the test
 * that turns it on.
 */
package dev.mero.maidfollow;

import static dev.mero.maidfollow.MaidAlwaysFollow.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.datagen.tag.TagBlock;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.world.data.*;
import com.mojang.brigadier.CommandDispatcher;
import dev.mero.maidfollow.example.Example;
import java.util.*;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MaidAlwaysFollowTest {
    /**
     * Static because the listener added once below reads it in every test; while it is true, every
     * EntityTravelToDimensionEvent is cancelled.
     */
    static boolean refuseTravel;
    static { NeoForge.EVENT_BUS.addListener((EntityTravelToDimensionEvent event) -> event.setCanceled(refuseTravel)); }

    /**
     * Shared by both server runs of the restart test: stopServer writes saved data here and
     * startServer reads it back.
     */
    final Map<String, CompoundTag> world = new HashMap<>();
    /**
     * Not final: the restart test swaps in a second server built on the same world map.
     */
    MinecraftServer server = Example.startServer(world);
    final ServerPlayer owner = Example.logIn(server);

    /**
     * KEEP_OFFLINE is a config value outside the test instance, and the offline-owner test sets it
     * false, so it is put back here.
     */
    @AfterEach void stop() { server.stopServer(); KEEP_OFFLINE.set(true); }

    EntityMaid maid(double x, double z) { return Example.spawnMaid(server.overworld(), owner, x, z); }
    Set<ChunkPos> forced(EntityMaid maid) { return TICKETS.forcedChunks(server.overworld(), maid.getUUID()); }
    Map<UUID, MaidIndex.Entry> index() { return MaidIndex.get(server).entries; }
    /**
     * The two ints are chunk coordinates, e.g. a maid at x 20.5, z 5.5 gives 1 and 0, since 20.5 /
     * 16 floors to 1.
     */
    MaidIndex.Entry entry(UUID maid, ServerPlayer owner, ResourceKey<Level> level, int x, int z) { return new MaidIndex.Entry(maid, owner.getUUID(), level, x, z); }
    boolean airRecalled(EntityMaid maid) { return maid.getPersistentData().getBoolean(Recall.AIR_RECALL); }

    /**
     * Expects the server config in the container, defaults true, 24 and 20, the ticket controller
     * registered, and status returning 0 while no maids are recorded.
     */
    @Test void loadRegistersConfigTicketsAndManager() throws Exception {
        assertSame(SPEC, Example.CONTAINER.configs.get(ModConfig.Type.SERVER));
        assertEquals(List.of(true, 24, 20), List.of(KEEP_OFFLINE.get(), DISTANCE.get(), INTERVAL.get()));
        assertTrue(RegisterTicketControllersEvent.REGISTERED.contains(TICKETS));
        assertEquals(0, server.performCommand(owner, "/maidfollow status"));
    }

    /**
     * After one tick the maid at x 20.5, z 5.5 is indexed in chunk (1, 0). Being killed or losing
     * tameness drops the entry, and a killed maid holds no forced chunk, while unloading into a
     * chunk keeps the entry.
     */
    @Test void indexKeepsTameMaidsAndForgetsKilledOrUntamedOnes() {
        EntityMaid kept = maid(20.5, 5.5), killed = maid(2.5, 2.5), untamed = maid(4.5, 4.5), unloaded = maid(5.5, 5.5);
        server.tick(1);
        assertEquals(entry(kept.getUUID(), owner, Level.OVERWORLD, 1, 0), index().get(kept.getUUID()));
        killed.remove(Entity.RemovalReason.KILLED);
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        untamed.tame = false;
        server.tick(1);
        assertEquals(Set.of(kept.getUUID(), unloaded.getUUID()), index().keySet());
        assertEquals(Set.of(), forced(killed));
    }

    /**
     * Moving from x 5.5 to 20.5 moves the single forced chunk from (0, 0) to (1, 0); with
     * KEEP_OFFLINE off and the owner gone, the ticket is dropped but the index entry stays.
     */
    @Test void ticketFollowsMaidAndIsReleasedForOfflineOwnerWhenConfigured() {
        EntityMaid maid = maid(5.5, 0.5);
        server.tick(1);
        maid.setPos(20.5, 64, 0.5);
        server.tick(1);
        assertEquals(Set.of(new ChunkPos(1, 0)), forced(maid));
        KEEP_OFFLINE.set(false);
        server.getPlayerList().remove(owner);
        server.tick(1);
        assertEquals(Set.of(), forced(maid));
        assertTrue(index().containsKey(maid.getUUID()));
    }

    @Test void unloadedMaidIsSearchedFor600TicksThenAgainAfter1200() {
        EntityMaid maid = maid(20.5, 0.5);
        server.tick(1);
        maid.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // The tick count goes 601, 602, 1801, 1802, and ticks == 1 XOR count > 1800 gives false,
        // true, true, false: chunk (1, 0) stays forced for the 600 ticks after the unload, is
        // released on the next tick and is forced again 1200 ticks later.
        for (int ticks : new int[] {600, 1, 1199, 1}) {
            server.tick(ticks);
            assertEquals(ticks == 1 ^ server.getTickCount() > 1800 ? Set.of() : Set.of(new ChunkPos(1, 0)), forced(maid));
        }
    }

    /**
     * The maid is 30 blocks out, past distance 24, riding another maid, leashed and asleep.
     * Nothing happens in 19 ticks. The 20th tick, the interval, puts her at block (-1, 64, -1)
     * beside the owner at (0.5, 64, 0.5), moves her entry and forced chunk to (-1, -1), and clears
     * riding, leash and sleep.
     */
    @Test void farMaidIsRecalledOnIntervalTicksWithHerStateCleared() {
        EntityMaid maid = maid(30.5, 0.5), mount = maid(0, 0);
        maid.startRiding(mount);
        maid.leashHolder = owner;
        maid.sleeping = true;
        server.tick(19);
        assertEquals(30.5, maid.position().x);
        server.tick(1);
        assertEquals(new BlockPos(-1, 64, -1), maid.blockPosition());
        assertEquals(entry(maid.getUUID(), owner, Level.OVERWORLD, -1, -1), index().get(maid.getUUID()));
        assertEquals(Set.of(new ChunkPos(-1, -1)), forced(maid));
        assertFalse(mount.isVehicle() || maid.isLeashed() || maid.sleeping);
    }

    @Test void staysForStayingMaidsUnfitOwnersAndRefusedTravel() {
        EntityMaid maid = Example.spawnMaid(server.getLevel(Level.NETHER), owner, 5.5, 5.5), rider = maid(0, 0);
        // Each switch turns one reason to stay on, expects toOwner to refuse, then turns it off:
        // sit order, sitting pose, home mode, a spectator or dead owner, cancelled travel and a
        // passenger on the maid. With all off, the nether maid moves into the owner's overworld.
        for (Consumer<Boolean> stay : List.<Consumer<Boolean>>of(on -> maid.orderedToSit = on, on -> maid.sittingPose = on, on -> maid.homeMode = on,
                on -> owner.spectator = on, on -> owner.health = on ? 0 : 20, on -> refuseTravel = on, on -> { if (on) rider.startRiding(maid); else rider.stopRiding(); })) {
            stay.accept(true);
            assertFalse(Recall.toOwner(maid, owner));
            stay.accept(false);
        }
        assertTrue(Recall.toOwner(maid, owner));
        assertSame(server.overworld(), maid.level());
    }

    @Test void safeSpotIsNearestWalkableAndAvoidsHazards() {
        ServerLevel level = server.overworld();
        EntityMaid maid = maid(0.5, 0.5);
        // The centre lies far from the stone floor, so only the blocks placed in this test exist
        // around it.
        BlockPos center = new BlockPos(1000, 100, 1000), ring3 = center.offset(3, 0, 0);
        BlockState avoid = new BlockState(true, false, Set.of(TagBlock.MAID_AVOID_BLOCK));
        level.setBlockAndUpdate(ring3.below(), BlockState.STONE);
        level.setBlockAndUpdate(center.offset(2, -5, 0), BlockState.STONE);
        // Stone at ring distance 2, five blocks down, beats stone right under ring distance 3: the
        // spot is (1002, 96, 1000), on top of the nearer block.
        assertEquals(center.offset(2, -4, 0), BlockPos.containing(Recall.safePosition(maid, level, center)));
        // With that floor swapped for a maid-avoid block, the ring-3 spot at y 100 wins.
        level.setBlockAndUpdate(center.offset(2, -5, 0), avoid);
        assertEquals(ring3, BlockPos.containing(Recall.safePosition(maid, level, center)));
        // Water or an avoid block one above the ring-3 spot leaves no place at all.
        for (BlockState head : List.of(BlockState.WATER, avoid)) {
            level.setBlockAndUpdate(ring3.offset(0, 1, 0), head);
            assertNull(Recall.safePosition(maid, level, center));
        }
        level.setBlockAndUpdate(ring3.offset(0, 1, 0), BlockState.AIR);
        level.unloadedChunks.add(new ChunkPos(ring3));
        assertNull(Recall.safePosition(maid, level, center));
        level.unloadedChunks.clear();
        // Size 2003 puts the border at x 1001.5 in this host, so the spot at x 1003 falls outside.
        level.getWorldBorder().setSize(2003);
        assertNull(Recall.safePosition(maid, level, center));
        // At y -64 and 319, the ends of the build range -64 to 320, no spot is given even with a
        // floor one block below.
        for (int y : new int[] {-64, 319}) {
            level.setBlockAndUpdate(new BlockPos(1, y - 1, 0), BlockState.STONE);
            assertNull(Recall.safePosition(maid, level, new BlockPos(0, y, 0)));
        }
    }

    @Test void airRecallSparesOnlyTheFirstLanding() {
        server.overworld().setBlockAndUpdate(new BlockPos(500, 200, 500), BlockState.STONE);
        owner.setPos(500.5, 201, 500.5);
        EntityMaid maid = maid(30.5, 0.5);
        server.tick(20);
        assertEquals(new BlockPos(498, 201, 498), maid.blockPosition());
        assertTrue(airRecalled(maid) && maid.effects.contains(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false)));
        maid.causeFallDamage(10, 1);
        assertFalse(airRecalled(maid));
        maid.causeFallDamage(10, 1);
        assertEquals(13, maid.health);
        maid.setPos(0.5, 64, 0.5);
        server.tick(20);
        maid.setOnGround(true);
        server.tick(1);
        assertFalse(airRecalled(maid));
    }

    /**
     * Both maids sit within distance 24, so only the command can move them. The added maid-mod
     * record names the owner's own UUID as a maid, and the command imports it into the index.
     * early stands up 100 ticks later and is moved to x -0.5; late stands up after 200 and stays
     * at -10.5, so the request lasts 200 ticks. A source without a player throws.
     */
    @Test void recallCommandRecallsNearMaidsFor200Ticks() throws Exception {
        EntityMaid early = maid(10.5, 0.5), late = maid(-10.5, 0.5);
        early.orderedToSit = true;
        late.orderedToSit = true;
        server.tick(1);
        MaidWorldData.get(server.overworld()).addInfo(new MaidInfo("overworld", BlockPos.containing(0, 0, 0), owner.getUUID(), owner.getUUID()));
        assertEquals(1, server.performCommand(owner, "/maidfollow recall"));
        assertTrue(index().containsKey(owner.getUUID()));
        assertTrue(owner.chat.get(0).startsWith("已请求召回"));
        server.tick(100);
        early.orderedToSit = false;
        server.tick(100);
        late.orderedToSit = false;
        server.tick(1);
        assertEquals(List.of(-0.5, -10.5), List.of(early.position().x, late.position().x));
        assertThrows(CommandDispatcher.CommandSyntaxException.class, () -> server.performCommand(null, "/maidfollow recall"));
    }

    /**
     * The second maid belongs to a player who was never placed in the player list, so only one
     * counts; the reply gives count 1 and distance 24.
     */
    @Test void statusCountsThePlayersMaids() throws Exception {
        maid(2.5, 2.5);
        Example.spawnMaid(server.overworld(), new ServerPlayer(server, server.overworld()), 4.5, 4.5);
        server.tick(1);
        assertEquals(1, server.performCommand(owner, "/maidfollow status"));
        assertEquals("已记录你的女仆：1。自动召回距离：24 格。", owner.chat.get(0));
    }

    /**
     * player is built but not yet logged in. On login only its records are imported: the nether
     * one at block (33, -17) becomes chunk (2, -2), since -17 / 16 floors to -2; the record with
     * dimension Bad is skipped; the record for the already indexed maid leaves its entry at chunk
     * (0, 0).
     */
    @Test void logInImportsOnlyNewParsableRecordsOfThatPlayer() {
        ServerPlayer player = new ServerPlayer(server, server.overworld());
        EntityMaid indexed = Example.spawnMaid(server.overworld(), player, 5.5, 5.5);
        server.tick(1);
        MaidWorldData records = MaidWorldData.get(server.overworld());
        UUID nether = UUID.randomUUID(), other = UUID.randomUUID();
        BlockPos far = new BlockPos(33, 70, -17);
        records.addInfo(new MaidInfo("the_nether", far, player.getUUID(), nether));
        records.addInfo(new MaidInfo("Bad", far, player.getUUID(), other));
        records.addInfo(new MaidInfo("overworld", far, player.getUUID(), indexed.getUUID()));
        records.addInfo(new MaidInfo("overworld", far, owner.getUUID(), other));
        server.getPlayerList().placeNewPlayer(player);
        assertEquals(Map.of(nether, entry(nether, player, Level.NETHER, 2, -2), indexed.getUUID(), entry(indexed.getUUID(), player, Level.OVERWORLD, 0, 0)), index());
    }

    /**
     * Stopping saves the index under minecraft:overworld/maid_always_follow, which the loop then
     * extends. The old ticket still shows until the new server is built and is gone after that.
     * The first tick forces chunk (1, 0) again from the saved entry, not from the maid object now
     * at x 40.5. Of the added records, only the nether one stays, keyed by the owner's UUID in
     * chunk (0, 0): Bad has no valid dimension, and overworld, the only 9-letter name, gets no
     * Maid key.
     */
    @Test void restartDropsOldTicketsAndForcesThemAgainFromTheSavedIndex() {
        EntityMaid maid = maid(20.5, 0.5);
        server.tick(1);
        server.stopServer();
        assertEquals(Set.of(new ChunkPos(1, 0)), forced(maid));
        maid.setPos(40.5, 64, 0.5);
        for (String dimension : List.of("the_nether", "Bad", "overworld")) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension);
            tag.putUUID("Owner", owner.getUUID());
            if (dimension.length() != 9) tag.putUUID("Maid", owner.getUUID());
            world.get("minecraft:overworld/maid_always_follow").getList("Maids", Tag.TAG_COMPOUND).add(tag);
        }
        server = Example.startServer(world);
        assertEquals(Set.of(), forced(maid));
        server.tick(1);
        assertEquals(Set.of(new ChunkPos(1, 0)), forced(maid));
        assertEquals(entry(owner.getUUID(), owner, Level.NETHER, 0, 0), index().get(owner.getUUID()));
        assertEquals(2, index().size());
    }
}
