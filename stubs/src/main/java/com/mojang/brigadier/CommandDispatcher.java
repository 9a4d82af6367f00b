// Stand-in: Brigadier's dispatcher and the types it hands out.
package com.mojang.brigadier;
import java.util.*;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");
    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) node = node == null ? null : node.children.get(word);
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source));
    }

    public static class LiteralArgumentBuilder<S> {
        private final String literal;
        private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
        private Command<S> command;
        public LiteralArgumentBuilder(String literal) { this.literal = literal; }
        /**
         * A second child with the same literal replaces the first here, whereas Brigadier merges
         * the two nodes.
         */
        public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) { children.put(child.literal, child); return this; }
        public LiteralArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }
    }

    public record CommandContext<S>(S getSource) {}
    public interface Command<S> { int run(CommandContext<S> context) throws CommandSyntaxException; }

    public static class CommandSyntaxException extends Exception {
        public CommandSyntaxException(String message) { super(message); }
    }
}
