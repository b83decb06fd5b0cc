// Stand-in for Brigadier's CommandDispatcher (not the original code): command tree; parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = CommandNode.root();

    public CommandNode<S> getRoot() { return root; }

    /**
     * When a command with an already registered name is added, it is merged into the existing
     * child and that existing node is returned; Brigadier returns the newly built node instead.
     */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.reader();
        CommandContext<S> context = parse.context();
        if (reader.canRead()) {
            if (parse.exceptions().size() == 1) throw parse.exceptions().values().iterator().next();
            throw CommandSyntaxException.at(reader, context.hasNodes() ? UNKNOWN_ARGUMENT : UNKNOWN_COMMAND);
        }
        if (context.getCommand() == null) throw CommandSyntaxException.at(reader, UNKNOWN_COMMAND);
        // Runs only this one command and returns its result; the redirects, forks and result
        // consumers that Brigadier handles at this point are not supported here.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, input));
    }

    /**
     * Tries each usable child that could read the next word (a matching literal alone, else the arguments
     * in order). The best attempt wins: one that read the whole line, then one without errors, then the
     * first registered.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> soFar) {
        S source = soFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContext<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(soFar, original, errors);
        potentials.sort((a, b) -> a.reader().canRead() != b.reader().canRead() ? (a.reader().canRead() ? 1 : -1)
            : Boolean.compare(!a.exceptions().isEmpty(), !b.exceptions().isEmpty()));
        return potentials.get(0);
    }

    /** Completions for the last (maybe partial) word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.context();
        String input = parse.reader().getString();
        int cursor = input.length();
        CommandNode<S> parent = root, prev = root;
        int start = -1;
        for (CommandContext.ParsedNode<S> n : context.getNodes()) {
            if (n.start() <= cursor && cursor <= n.end()) { parent = prev; start = n.start(); break; }
            prev = n.node();
        }
        if (start < 0) {
            List<CommandContext.ParsedNode<S>> nodes = context.getNodes();
            parent = prev;
            start = nodes.isEmpty() ? 0 : Math.min(cursor, nodes.get(nodes.size() - 1).end() + 1);
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Each child's future is joined at once, and a RuntimeException from a child is
                // swallowed as well; Brigadier combines the futures without waiting and catches
                // only CommandSyntaxException.
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {}
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String partialLine, S source) {
        return getCompletionSuggestions(parse(partialLine, source));
    }
}
