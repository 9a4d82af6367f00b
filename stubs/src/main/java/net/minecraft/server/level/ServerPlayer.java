// Stand-in: Minecraft's server-side player.
package net.minecraft.server.level;
import java.util.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.*;
import net.minecraft.world.entity.*;

public class ServerPlayer extends LivingEntity {
    public final MinecraftServer server;
    public final List<String> chat = new ArrayList<>();
    public boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level) { super(level); this.server = server; }

    public ServerLevel serverLevel() { return level; }
    public boolean isSpectator() { return spectator; }
    /**
     * Stores the text here instead of sending it to a client.
     */
    public void sendSystemMessage(Component message) { chat.add(message.getString()); }
}
