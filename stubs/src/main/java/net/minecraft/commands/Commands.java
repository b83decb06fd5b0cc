// Stand-in for Minecraft's Commands (not the original code): holds the server's dispatcher; builder shortcuts; runs and completes player lines.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    private static String strip(String line) { return line.startsWith("/") ? line.substring(1) : line; }

    /** Runs a chat command line (leading '/' optional); errors go to the source as failure messages. Returns the result (0 on failure). */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(strip(line), source);
        } catch (CommandSyntaxException e) {
            // Here the message and its position share one failure line; Minecraft sends the raw
            // message and the context as separate lines.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    /** Tab completion of a partial chat command line (leading '/' optional): texts for its last word. */
    public Suggestions complete(CommandSourceStack source, String partialLine) {
        return dispatcher.getCompletionSuggestions(strip(partialLine), source).join();
    }
}
