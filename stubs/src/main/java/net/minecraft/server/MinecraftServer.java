// Stand-in: Minecraft's server.
package net.minecraft.server;
import com.mojang.brigadier.CommandDispatcher;
import java.util.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.*;

public class MinecraftServer {
    /** Stands for the world folder: saved data is read from it and written into it. */
    public final Map<String, CompoundTag> worldFiles;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private int tickCount;

    public MinecraftServer(Map<String, CompoundTag> worldFiles) {
        this.worldFiles = worldFiles;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER)) levels.put(key, new ServerLevel(this, key));
        for (ServerLevel level : levels.values()) RegisterTicketControllersEvent.REGISTERED.forEach(controller -> controller.validate(level));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickCount++;
            for (ServerLevel level : levels.values()) for (Entity entity : level.getAllEntities()) NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        }
    }

    public int performCommand(ServerPlayer player, String command) throws CommandDispatcher.CommandSyntaxException {
        return commands.execute(command.replaceFirst("^/", ""), new CommandSourceStack(player));
    }

    /**
     * Only saves dirty data and posts ServerStoppedEvent; a real shutdown also posts
     * ServerStoppingEvent first and saves players and chunks.
     */
    public void stopServer() {
        levels.values().forEach(level -> level.getDataStorage().save());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public class PlayerList {
        private final Map<UUID, ServerPlayer> players = new HashMap<>();

        public ServerPlayer getPlayer(UUID id) { return players.get(id); }

        public void placeNewPlayer(ServerPlayer player) {
            players.put(player.getUUID(), player);
            player.serverLevel().addFreshEntity(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }

        /**
         * No PlayerLoggedOutEvent is posted here, unlike NeoForge's PlayerList.remove.
         */
        public void remove(ServerPlayer player) { players.remove(player.getUUID()); player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER); }
    }
}
