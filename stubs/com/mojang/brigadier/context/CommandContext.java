// Stand-in for Brigadier's CommandContext, written for this project: the source and the words typed as arguments.
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Arguments stay typed words, unlike Brigadier's parsed values.
 */
public record CommandContext<S>(S getSource, Map<String, String> arguments) {
}
