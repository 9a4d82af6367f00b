// Stand-in: Minecraft's entity.
package net.minecraft.world.entity;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.server.level.*;
import net.minecraft.world.level.*;
import net.minecraft.world.phys.*;

/**
 * Every entity is 0.6 by 1.8 here, whatever its type or pose, unlike Minecraft.
 */
public class Entity {
    public float fallDistance;
    protected ServerLevel level;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private boolean onGround, changingDimension;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(ServerLevel level) { this.level = level; }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public float getYRot() { return yRot; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /** No physics runs here, so nothing moves by itself. */
    public void setDeltaMovement(Vec3 motion) {}
    public CompoundTag getPersistentData() { return persistentData; }
    public Pose getPose() { return Pose.STANDING; }
    public EntityDimensions getDimensions(Pose pose) { return new EntityDimensions(0.6f, 1.8f); }
    public float getBbHeight() { return getDimensions(getPose()).height(); }
    public boolean isChangingDimension() { return changingDimension; }
    public void startRiding(Entity vehicle) { this.vehicle = vehicle; vehicle.passengers.add(this); }
    public void stopRiding() { if (vehicle != null) vehicle.passengers.remove(this); vehicle = null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { removalReason = reason; level.removeEntity(this); }

    public double distanceToSqr(Entity other) {
        double dx = position.x - other.position.x, dy = position.y - other.position.y, dz = position.z - other.position.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative, float yaw, float pitch) {
        setPos(x, y, z);
        yRot = yaw;
        // The same object moves between levels here; Minecraft instead moves a non-player entity
        // by making a copy in the target level and removing this one.
        if (to != level) { changingDimension = true; level.removeEntity(this); level = to; to.addFreshEntity(this); changingDimension = false; }
        return true;
    }

    /** No flags: this stand-in only teleports to absolute coordinates. */
    public enum RelativeMovement {}
    public enum Pose { STANDING }

    public record EntityDimensions(float width, float height) {
        public AABB makeBoundingBox(Vec3 at) { return new AABB(at.x - width / 2, at.y, at.z - width / 2, at.x + width / 2, at.y + height, at.z + width / 2); }
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER;
        public boolean shouldDestroy() { return this == KILLED || this == DISCARDED; }
    }
}
