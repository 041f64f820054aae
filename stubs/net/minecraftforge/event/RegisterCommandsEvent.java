// Stand-in for Forge's RegisterCommandsEvent, written for this project: posted on the game bus as the server starts.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/**
 * Only the dispatcher, unlike Forge.
 */
public record RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> getDispatcher) {
}
