// Stand-in for Minecraft's CommandSourceStack, written for this project: the player who typed the line.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer getPlayerOrException) {
    public MinecraftServer getServer() {
        return getPlayerOrException.server;
    }

    public void sendFailure(Component message) {
        // Sent as given; Minecraft shows failures in red.
        getPlayerOrException.sendSystemMessage(message);
    }
}
