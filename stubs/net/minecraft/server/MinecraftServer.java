// Stand-in for Minecraft's dedicated server, written for this project: one server thread, the players, one level
// per dimension, and the console that README.md describes.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

/**
 * There is no tick loop here: the server thread only runs queued tasks and console lines, in the
 * order they arrive.
 */
public class MinecraftServer {
    // Tasks and console lines run here one at a time, in order, as on the game's server thread.
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final PlayerList playerList = new PlayerList();
    private final Map<String, ServerLevel> levels = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path folder) {
        // The game's bootstrap: starting these classes fills the registries.
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(SoundEvents.ENDERMAN_TELEPORT);
        ModLoadingContext.load(this, folder).post(Mod.EventBusSubscriber.Bus.FORGE, new RegisterCommandsEvent(dispatcher));
        System.out.println("Server started");
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.console(line);
        }
    }

    public void execute(Runnable task) {
        thread.execute(() -> run(task));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // A failing task is printed, so the server thread goes on.
    private static void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            System.out.println(e);
        }
    }

    // Queues one console line; the future is done once the line has run.
    public Future<?> console(String line) {
        String[] words = line.trim().split("\\s+");
        return thread.submit(() -> run(() -> {
            switch (words[0]) {
                case "" -> { }
                // Levels are made on first use, so any modded dimension id works.
                case "join" -> playerList.placeNewPlayer(new ServerPlayer(this, words[1],
                        levels.computeIfAbsent(new ResourceLocation(words[2]).toString(), ServerLevel::new),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                case "leave" -> {
                    ServerPlayer player = player(words[1]);
                    playerList.remove(player);
                    player.kill();
                }
                case "kill" -> player(words[1]).kill();
                case "give" -> player(words[1]).getInventory().add(new ItemStack(
                        BuiltInRegistries.ITEM.get(new ResourceLocation(words[2])), Integer.parseInt(words[3])));
                case "move" -> {
                    ServerPlayer player = player(words[1]);
                    player.teleportTo(player.serverLevel(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]), player.getYRot(), player.getXRot());
                }
                case "show" -> {
                    ServerPlayer player = player(words[1]);
                    String shown = words[1] + " in " + player.level().dimension().location()
                            + " at " + player.getX() + " " + player.getY() + " " + player.getZ() + ", holding:";
                    for (ItemStack stack : player.getInventory().items) {
                        if (!stack.isEmpty()) shown += " " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
                    }
                    System.out.println(shown);
                }
                // The server thread never ends, so only an exit stops the server.
                case "stop" -> System.exit(0);
                // Unlike Minecraft's console, which runs commands as the server itself, a line
                // that begins with a player's name runs the rest as that player.
                default -> {
                    ServerPlayer player = player(words[0]);
                    String command = line.trim().substring(words[0].length()).trim();
                    if (!command.startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + line);
                    try {
                        dispatcher.execute(command.substring(1), new CommandSourceStack(player));
                    } catch (CommandSyntaxException e) {
                        player.sendSystemMessage(Component.literal(e.getMessage()));
                    }
                }
            }
        }));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }
}
