// Stand-in for Brigadier's ParseResults (not the original code): parsed context, where reading stopped, and per-node errors.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/**
 * Accessors are context(), reader() and exceptions(), unlike Brigadier's getContext(), getReader()
 * and getExceptions().
 */
public record ParseResults<S>(CommandContext<S> context, StringReader reader,
                              Map<CommandNode<S>, CommandSyntaxException> exceptions) {}
