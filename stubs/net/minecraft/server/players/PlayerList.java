// Stand-in for Minecraft's PlayerList, written for this project: the players online.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public void placeNewPlayer(ServerPlayer player) { players.put(player.getUUID(), player); }
    public void remove(ServerPlayer player) { players.remove(player.getUUID()); }
    public ServerPlayer getPlayer(UUID id) { return players.get(id); }

    public ServerPlayer getPlayerByName(String name) {
        // Names match exactly here, while Minecraft's lookup ignores case.
        return players.values().stream().filter(player -> player.getName().getString().equals(name)).findFirst().orElse(null);
    }
}
