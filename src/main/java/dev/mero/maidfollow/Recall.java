/*
 * Teleports a following maid beside her owner. toOwner checks that she is free to move, then asks
 * safePosition for walkable ground in rings up to 4 blocks out. If that fails, it falls back to
 * airPosition for open air 2 blocks out. It then clears her movement and AI state, teleports her
 * and rewrites her MaidIndex record. An air recall sets a persistent flag and slow falling, and
 * FollowManager cancels the next fall damage and clears the flag on landing.
 */
package dev.mero.maidfollow;

import com.github.tartaricacid.touhoulittlemaid.datagen.tag.TagBlock;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public final class Recall {
    /**
     * Key in the entity's persistent data that marks an air recall.
     */
    public static final String AIR_RECALL = MaidAlwaysFollow.ID + "_air_recall";
    private Recall() {}

    /**
     * A maid ordered to sit, in sitting pose or in home mode is not following.
     */
    public static boolean following(EntityMaid maid) {
        return maid.isAlive() && maid.isTame() && maid.getOwnerUUID() != null && !maid.isOrderedToSit()
                && !maid.isMaidInSittingPose() && !maid.isHomeModeEnable();
    }

    public static Vec3 safePosition(EntityMaid maid, ServerLevel level, BlockPos center) {
        // Path types come from the level's path type cache rather than being computed for each
        // lookup.
        PathfindingContext context = new PathfindingContext(level, maid) {
            @Override public PathType getPathTypeFromState(int x, int y, int z) {
                return level.getPathTypeCache().getOrCompute(level, new BlockPos(x, y, z));
            }
        };
        // Every ring tries all nine heights, nearest to the owner's level first, before widening.
        // The Chebyshev check keeps only the ring's edge: radius 1 has 8 columns, so 72 spots,
        // while radius 4 has 32 columns.
        int[] heights = {0, 1, -1, 2, -2, 3, -3, 4, -4};
        for (int radius = 1; radius <= 4; radius++) {
            for (int yOffset : heights) for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                    BlockPos pos = center.offset(x, yOffset, z);
                    // Rejects spots at the build floor, spots where the head would reach the top,
                    // spots outside the border or an unloaded chunk, spots above blocks maids
                    // avoid, and spots that are not walkable.
                    if (pos.getY() <= level.getMinBuildHeight() || pos.getY() + maid.getBbHeight() >= level.getMaxBuildHeight()
                            || !level.getWorldBorder().isWithinBounds(pos) || !level.hasChunkAt(pos)
                            || level.getBlockState(pos.below()).is(TagBlock.MAID_AVOID_BLOCK)
                            || WalkNodeEvaluator.getPathTypeStatic(context, pos.mutable()) != PathType.WALKABLE) continue;
                    Vec3 target = Vec3.atBottomCenterOf(pos);
                    AABB box = maid.getDimensions(maid.getPose()).makeBoundingBox(target);
                    // Then the maid's full box must be inside the border, free of collisions and
                    // free of liquid.
                    if (level.getWorldBorder().isWithinBounds(box) && level.noCollision(maid, box)
                            && !level.containsAnyLiquid(box)) return target;
                }
        }
        return null;
    }

    public static boolean toOwner(EntityMaid maid, ServerPlayer player) {
        // Refuses if she is not following, not owned by this player or carrying a rider, or if the
        // player is dead, spectating or changing dimension.
        if (!following(maid) || !player.getUUID().equals(maid.getOwnerUUID()) || !player.isAlive()
                || player.isSpectator() || player.isChangingDimension() || maid.isVehicle()) return false;
        ServerLevel target = player.serverLevel();
        Vec3 pos = safePosition(maid, target, player.blockPosition());
        boolean airRecall = pos == null;
        if (pos == null) pos = airPosition(maid, target, player.blockPosition());
        if (pos == null) return false;
        boolean crossDimension = maid.level() != target;
        // Posting the travel event lets other handlers cancel the move. An entity with her UUID
        // already in the target level also blocks it.
        if (crossDimension && (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(maid, target.dimension())).isCanceled()
                || target.getEntity(maid.getUUID()) != null)) return false;

        UUID id = maid.getUUID();
        // Detaches her and clears path, target and memories before the move, so she does not walk
        // back toward the old place.
        maid.stopRiding();
        if (maid.isLeashed()) maid.dropLeash(true, true);
        if (maid.isSleeping()) maid.stopSleeping();
        maid.getNavigation().stop();
        maid.setTarget(null);
        // Drop walk, look, attack and path memories that still point at the old place.
        maid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.PATH);
        maid.fallDistance = 0;
        maid.setDeltaMovement(Vec3.ZERO);
        // Marks the air recall before teleporting, for the same-level case.
        if (airRecall) {
            maid.setOnGround(false);
            maid.getPersistentData().putBoolean(AIR_RECALL, true);
            maid.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20 * 5, 0, false, false));
        }
        // She faces the player's yaw with pitch 0. A failed teleport returns before the index is
        // touched.
        if (!maid.teleportTo(target, pos.x, pos.y, pos.z, Set.of(), player.getYRot(), 0)) return false;

        MaidIndex index = MaidIndex.get(target.getServer());
        ChunkPos chunk = new ChunkPos(BlockPos.containing(pos));
        // Writes the destination chunk directly, so FollowManager forces it even before she can be
        // found there.
        index.entries.put(id, new MaidIndex.Entry(id, player.getUUID(), target.dimension(), chunk.x, chunk.z));
        index.setDirty();
        // A cross-dimension teleport yields a new entity object, so it is looked up in the target
        // level and given the flag, slow falling and reset motion again.
        Entity moved = crossDimension ? target.getEntity(id) : maid;
        if (moved instanceof EntityMaid movedMaid) {
            if (airRecall) {
                movedMaid.setOnGround(false);
                movedMaid.getPersistentData().putBoolean(AIR_RECALL, true);
                movedMaid.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20 * 5, 0, false, false));
            }
            movedMaid.fallDistance = 0;
            movedMaid.setDeltaMovement(Vec3.ZERO);
            movedMaid.getNavigation().stop();
            // Refreshes the record from the entity's actual chunk.
            MaidIndex.get(target.getServer()).remember(movedMaid);
        }
        return true;
    }

    /** Open-air spot two blocks around the owner, used when no safe ground spot is found. */
    public static Vec3 airPosition(EntityMaid maid, ServerLevel level, BlockPos center) {
        // Tries the 16 columns exactly 2 blocks out, at the owner's height, then one above, then
        // one below.
        for (int yOffset : new int[]{0, 1, -1}) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (Math.max(Math.abs(x), Math.abs(z)) != 2) continue;
            BlockPos pos = center.offset(x, yOffset, z);
            Vec3 target = Vec3.atBottomCenterOf(pos);
            AABB box = maid.getDimensions(maid.getPose()).makeBoundingBox(target);
            if (box.minY <= level.getMinBuildHeight() || !level.getWorldBorder().isWithinBounds(box)) continue;
            boolean clear = true;
            // Every block the box touches must be air in a loaded chunk. This is stricter than
            // noCollision, which then also checks entities.
            for (BlockPos check : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                    BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
                if (!level.hasChunkAt(check) || !level.getBlockState(check).isAir()) { clear = false; break; }
            }
            if (clear && level.noCollision(maid, box) && !level.containsAnyLiquid(box)) return target;
        }
        return null;
    }
}
