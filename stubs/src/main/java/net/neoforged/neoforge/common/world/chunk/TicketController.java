// Stand-in: NeoForge's chunk ticket controller.
package net.neoforged.neoforge.common.world.chunk;
import java.util.*;
import java.util.function.BiConsumer;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.level.*;

public class TicketController {
    private final BiConsumer<ServerLevel, TicketHelper> validator;
    private final Map<ResourceKey<Level>, Map<UUID, Set<ChunkPos>>> forced = new HashMap<>();

    public TicketController(ResourceLocation id, BiConsumer<ServerLevel, TicketHelper> validator) { this.validator = validator; }

    private Map<UUID, Set<ChunkPos>> tickets(ServerLevel level) { return forced.computeIfAbsent(level.dimension(), key -> new HashMap<>()); }
    public Set<ChunkPos> forcedChunks(ServerLevel level, UUID owner) { return tickets(level).getOrDefault(owner, Set.of()); }

    /**
     * ticking is ignored and nothing loads; only the set of forced chunks per owner changes.
     */
    public boolean forceChunk(ServerLevel level, UUID owner, int x, int z, boolean add, boolean ticking) {
        Set<ChunkPos> chunks = tickets(level).computeIfAbsent(owner, key -> new HashSet<>());
        return add ? chunks.add(new ChunkPos(x, z)) : chunks.remove(new ChunkPos(x, z));
    }

    public void validate(ServerLevel level) { validator.accept(level, new TicketHelper(tickets(level))); }

    public record TicketHelper(Map<UUID, Set<ChunkPos>> tickets) {
        /** A copy, so that a validator may remove tickets while it walks it. */
        public Map<UUID, Set<ChunkPos>> getEntityTickets() { return new HashMap<>(tickets); }
        /** Empty: this controller takes UUID owners only. */
        public Map<BlockPos, Set<ChunkPos>> getBlockTickets() { return Map.of(); }
        public void removeAllTickets(Object owner) { tickets.remove(owner); }
    }
}
