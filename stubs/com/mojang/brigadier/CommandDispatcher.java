// Stand-in for Brigadier's CommandDispatcher, written for this project: a literal tree and a one-line parser.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, Node<S>> literals = new HashMap<>();

    public void register(Node<S> literal) {
        literals.put(literal.name, literal);
    }

    // The first word picks a literal; each later word fills the next argument node.
    public int execute(String line, S source) throws CommandSyntaxException {
        String[] words = line.trim().split("\\s+");
        Node<S> node = literals.get(words[0]);
        if (node == null) throw new CommandSyntaxException("Unknown command: " + words[0]);
        Map<String, String> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = node.next;
            if (node == null) throw new CommandSyntaxException("Incorrect argument for command: " + words[i]);
            arguments.put(node.name, words[i]);
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    // Stand-in for Brigadier's literal and argument builders, which are also the tree's nodes.
    public static class Node<S> {
        final String name;
        Node<S> next;
        Command<S> command;

        public Node(String name) {
            this.name = name;
        }

        public Node<S> then(Node<S> argument) {
            // Keeps only the last argument, unlike Brigadier, where each then adds a child.
            next = argument;
            return this;
        }

        public Node<S> executes(Command<S> command) {
            this.command = command;
            return this;
        }
    }
}
