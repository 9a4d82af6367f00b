/*
 * Keeps tamed maids loaded and brought back to their owners on the server. Entity events fill a
 * map of live maid objects. Each server tick first syncs that map into the saved MaidIndex, then
 * walks every index record: it holds the maid's chunk with a ticket, looks for her in all levels,
 * and calls Recall.toOwner when she is far away or a manual recall is pending. Per-maid state sits
 * in maps keyed by maid UUID and is cleared when the server stops. The fall handler cancels damage
 * for maids marked by an air recall.
 */
package dev.mero.maidfollow;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FollowManager {
    /**
     * The fall damage is cancelled once: the multiplier goes to zero, the fall distance is reset,
     * and the flag is removed so later falls hurt normally.
     */
    @SubscribeEvent public void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof EntityMaid maid && maid.getPersistentData().getBoolean(Recall.AIR_RECALL)) {
            event.setDamageMultiplier(0);
            maid.fallDistance = 0;
            maid.getPersistentData().remove(Recall.AIR_RECALL);
        }
    }

    /**
     * Record equality lets force skip asking again for a chunk the maid already holds.
     */
    private record Ticket(ServerLevel level, int x, int z) {}

    /**
     * Server-side maid objects by UUID, filled by the join and tick events and pruned in tick and
     * left.
     */
    private final Map<UUID, EntityMaid> loaded = new HashMap<>();
    /**
     * The ticket each maid holds, so the old chunk can be freed when she moves or is dropped.
     */
    private final Map<UUID, Ticket> tickets = new HashMap<>();
    /**
     * Tick at which a recorded maid was first not found; cleared once she is found.
     */
    private final Map<UUID, Integer> missingSince = new HashMap<>();
    /**
     * Tick before which a missing maid is not searched for again after a 600-tick wait failed.
     */
    private final Map<UUID, Integer> retryAt = new HashMap<>();
    /** Tick until which a maid requested by /maidfollow recall keeps being recalled. */
    private final Map<UUID, Integer> manualUntil = new HashMap<>();

    /**
     * Pulls this player's records from Touhou Little Maid's world data, so maids this mod has
     * never seen can still be force-loaded.
     */
    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().level() instanceof ServerLevel level) {
            MaidIndex.get(level.getServer()).importOriginalRecords(level.getServer(), event.getEntity().getUUID());
        }
    }

    @SubscribeEvent public void joined(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide && event.getEntity() instanceof EntityMaid maid) loaded.put(maid.getUUID(), maid);
    }

    /**
     * Putting the maid again each tick replaces any older object stored under the same UUID with
     * the one that is actually ticking.
     */
    @SubscribeEvent public void ticked(EntityTickEvent.Post event) {
        if (!event.getEntity().level().isClientSide && event.getEntity() instanceof EntityMaid maid) loaded.put(maid.getUUID(), maid);
    }

    @SubscribeEvent public void left(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof EntityMaid maid) {
            // The two-argument remove drops the entry only if it still maps to this exact object,
            // so a newer instance under the same UUID survives.
            loaded.remove(maid.getUUID(), maid);
            // Only destroying removals drop the index record. A chunk unload keeps it, so the tick
            // loop can force the chunk and load her back.
            if (maid.getRemovalReason() != null && maid.getRemovalReason().shouldDestroy()) {
                MaidIndex.get(level.getServer()).forget(maid.getUUID());
                release(maid.getUUID());
                missingSince.remove(maid.getUUID());
                retryAt.remove(maid.getUUID());
            }
        }
    }

    /**
     * Drops all per-maid state so a later server in the same process starts empty.
     */
    @SubscribeEvent public void stopped(ServerStoppedEvent event) {
        loaded.clear();
        tickets.clear();
        missingSince.clear();
        retryAt.clear();
        manualUntil.clear();
    }

    /**
     * Does nothing if the maid has no ticket. Otherwise the controller unforces that chunk for her
     * UUID with ticking on, matching how force took it.
     */
    private void release(UUID id) {
        Ticket ticket = tickets.remove(id);
        if (ticket != null) MaidAlwaysFollow.TICKETS.forceChunk(ticket.level(), id, ticket.x(), ticket.z(), false, true);
    }

    /**
     * The new chunk is forced before the old one is released, and only when forceChunk succeeds,
     * so a failed request keeps the old chunk held. Example: a maid moving from chunk (3,5) to
     * (4,5) forces (4,5), frees (3,5) and then stores (4,5).
     */
    private void force(UUID id, ServerLevel level, int x, int z) {
        Ticket ticket = new Ticket(level, x, z);
        if (ticket.equals(tickets.get(id))) return;
        if (MaidAlwaysFollow.TICKETS.forceChunk(level, id, x, z, true, true)) {
            release(id);
            tickets.put(id, ticket);
        }
    }

    @SubscribeEvent public void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        MaidIndex index = MaidIndex.get(server);
        int now = server.getTickCount();

        // Iterates a copy because removed maids are taken out of loaded inside the loop.
        for (EntityMaid maid : new ArrayList<>(loaded.values())) {
            // Landing clears the air-recall flag, so a later unrelated fall is not forgiven.
            if (maid.onGround()) maid.getPersistentData().remove(Recall.AIR_RECALL);
            if (maid.isRemoved()) {
                loaded.remove(maid.getUUID(), maid);
            } else if (maid.isAlive() && maid.isTame() && maid.getOwnerUUID() != null) {
                // Only living, tamed, owned maids keep or refresh their record. Any other maid
                // leaves the index and loses her ticket.
                index.remember(maid);
            } else {
                index.forget(maid.getUUID());
                release(maid.getUUID());
            }
        }

        // Iterates a copy because forget and Recall.toOwner change entries during the loop.
        for (MaidIndex.Entry record : new ArrayList<>(index.entries.values())) {
            UUID id = record.maid();
            ServerPlayer player = server.getPlayerList().getPlayer(record.owner());
            // When the owner is offline and offline loading is off, the ticket is freed but the
            // record stays, so loading resumes when the owner returns.
            if (player == null && !MaidAlwaysFollow.KEEP_OFFLINE.get()) {
                release(id);
                missingSince.remove(id);
                continue;
            }
            // A record whose dimension does not exist on this server frees its ticket and is
            // skipped.
            ServerLevel recordLevel = server.getLevel(record.dimension());
            if (recordLevel == null) {
                release(id);
                continue;
            }

            // The recorded level is checked first, then every level, since the maid may have
            // changed dimension after the record was written.
            Entity exact = recordLevel.getEntity(id);
            if (exact == null) { for (ServerLevel level : server.getAllLevels()) { exact = level.getEntity(id); if (exact != null) break; } }
            if (!(exact instanceof EntityMaid maid) || !maid.isAlive() || maid.isRemoved()) {
                // A missing maid keeps her recorded chunk forced so she can load. Example: if she
                // is missing from tick 1000, at tick 1600 the ticket is freed and retries wait
                // until 2800, where the chunk is forced again and missingSince restarts.
                if (now < retryAt.getOrDefault(id, 0)) continue;
                force(id, recordLevel, record.x(), record.z());
                int waited = missingSince.computeIfAbsent(id, ignored -> now);
                if (now - waited >= 600) {
                    release(id);
                    missingSince.remove(id);
                    retryAt.put(id, now + 1200);
                }
                continue;
            }
            // The maid was found but is no longer tamed or owned, so her record and ticket go.
            if (!maid.isTame() || maid.getOwnerUUID() == null) {
                index.forget(id);
                release(id);
                continue;
            }

            // She was found, so the missing state resets and the ticket moves to the chunk she
            // stands in.
            missingSince.remove(id);
            retryAt.remove(id);
            index.remember(maid);
            force(id, (ServerLevel) maid.level(), maid.chunkPosition().x, maid.chunkPosition().z);

            // A manual request tries every tick until its deadline. An automatic recall needs a
            // tick divisible by INTERVAL and a different level, or distance beyond DISTANCE. With
            // the defaults 24 and 20, that means a squared distance over 576, checked once a
            // second.
            boolean manual = player != null && manualUntil.getOrDefault(id, -1) >= now;
            boolean far = player != null && (maid.level() != player.level()
                    || maid.distanceToSqr(player) > MaidAlwaysFollow.DISTANCE.get() * MaidAlwaysFollow.DISTANCE.get());
            if (player != null && (manual || (now % MaidAlwaysFollow.INTERVAL.get() == 0 && far)) && Recall.toOwner(maid, player)) {
                // toOwner rewrote the record with the destination chunk. Forcing it keeps her new
                // spot loaded, even in another dimension, and a pending manual request ends.
                MaidIndex.Entry moved = index.entries.get(id);
                force(id, server.getLevel(moved.dimension()), moved.x(), moved.z());
                manualUntil.remove(id);
            }
        }
        // Expired deadlines go, while live ones stay for maids that could not be recalled this
        // tick.
        manualUntil.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    @SubscribeEvent public void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("maidfollow")
                .then(Commands.literal("recall").executes(ctx -> {
                    // Importing first includes maids known only to Touhou Little Maid. Each owned
                    // record gets a deadline 200 ticks ahead, which is 10 seconds at 20 ticks per
                    // second.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    MaidIndex.get(player.server).importOriginalRecords(player.server, player.getUUID());
                    for (MaidIndex.Entry record : MaidIndex.get(player.server).entries.values()) {
                        if (record.owner().equals(player.getUUID())) manualUntil.put(record.maid(), player.server.getTickCount() + 200);
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("已请求召回：接下来 10 秒内尝试召回已记录、处于跟随状态的女仆。坐下/居家、载客或附近没有安全落点时不会传送。"), false);
                    return 1;
                }))
                .then(Commands.literal("status").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    // Counts the index records owned by this player, and the command also returns
                    // that count as its result.
                    long count = MaidIndex.get(player.server).entries.values().stream().filter(r -> r.owner().equals(player.getUUID())).count();
                    ctx.getSource().sendSuccess(() -> Component.literal("已记录你的女仆：" + count + "。自动召回距离：" + MaidAlwaysFollow.DISTANCE.get() + " 格。"), false);
                    return (int) count;
                })));
    }
}
