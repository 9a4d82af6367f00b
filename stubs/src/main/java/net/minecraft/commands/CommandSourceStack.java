// Stand-in: Minecraft's command source.
package net.minecraft.commands;
import com.mojang.brigadier.CommandDispatcher.CommandSyntaxException;
import java.util.function.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.level.*;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required");
        return player;
    }

    /**
     * broadcast is ignored here, unlike Minecraft, which then also informs operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (player != null) player.sendSystemMessage(message.get());
    }
}
