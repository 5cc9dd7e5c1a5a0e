/* Stand-in for Mojang's Brigadier CommandDispatcher: holds the command tree, parses a line through it and runs the command. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** How far one attempt got: the last node matched, the arguments so far, where the reader stopped, what went wrong. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments, StringReader reader,
                            List<CommandSyntaxException> errors) {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier's dispatcher, this runs exactly one command and returns its result; node
     * redirects and forks are never followed.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, new LinkedHashMap<>());
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().get(0);
            }
            if (parse.node() == root) {
                throw reader.error("Unknown or incomplete command, see below for error");
            }
            throw reader.error("Incorrect argument for command");
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw reader.error("Unknown or incomplete command, see below for error");
        }
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /**
     * Brigadier's own parse ranks attempts only by whether they read the whole line and whether
     * they have any errors at all. The sort below counts the errors instead.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw childReader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (childReader.canRead(2)) {
                childReader.skip();
                potentials.add(parseNodes(child, childReader, source, childArguments));
            } else {
                potentials.add(new Parse<>(child, childArguments, childReader, List.of()));
            }
        }
        if (potentials.isEmpty()) {
            return new Parse<>(node, arguments, reader, errors);
        }
        // Prefer an attempt that read the whole line, then one with fewer errors; ties keep tree order.
        potentials.sort(Comparator.<Parse<S>, Boolean>comparing(p -> p.reader().canRead())
                .thenComparingInt(p -> p.errors().size()));
        return potentials.get(0);
    }
}
