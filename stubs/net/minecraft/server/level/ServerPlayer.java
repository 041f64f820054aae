// Stand-in for Minecraft's ServerPlayer, written for this project: place, inventory, and messages printed to the console.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public class ServerPlayer {
    public final MinecraftServer server;
    // Everything the player was shown, in order; tests read it while the server thread adds to it.
    public final List<Component> received = new CopyOnWriteArrayList<>();
    private final String name;
    private final Inventory inventory = new Inventory();
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean alive = true;

    public ServerPlayer(MinecraftServer server, String name, ServerLevel level, double x, double y, double z) {
        this.server = server;
        this.name = name;
        teleportTo(level, x, y, z, 0, 0);
    }

    public Component getName() { return Component.literal(name); }
    public Level level() { return level; }
    public ServerLevel serverLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isAlive() { return alive; }
    public Inventory getInventory() { return inventory; }

    // As on an offline-mode server, the UUID comes from the name, so it is the same at every log-in.
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // Dying, or leaving the world on log-out, both end the entity.
    public void kill() {
        alive = false;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // Action-bar text lands in received along with chat, so tests see both.
        received.add(message);
        System.out.println("[" + name + (actionBar ? " action bar] " : "] ") + message.getString());
    }
}
