/*
 * Registers /tpa, /tpaccept and /tpdeny and runs the full request-to-teleport flow. /tpa checks
 * dimension groups and the required item, then stores one pending request per target with a
 * two-minute expiry timer. /tpaccept and /tpdeny remove that request and its timer. An accepted
 * request starts a countdown: a PendingTeleport is polled every 50 ms on the server thread, which
 * cancels on death, movement or missing items, and otherwise removes the items and moves the
 * requester to the target. The static maps are read and written from code handed to the server
 * thread, and the scheduler threads only post work there.
 */
package me.lanvolin.balancedtpa.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.lanvolin.balancedtpa.Config;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TpaCommand
{
    /**
     * Keyed by target UUID, with the requester's UUID as the value, so a target holds at most one
     * pending request. A new /tpa to the same target replaces the older one.
     */
    private static final Map<UUID, UUID> TPA_REQUESTS = new HashMap<>();
    /**
     * Expiry timers, keyed by target like TPA_REQUESTS, so that accept, deny or a newer request
     * can cancel the timer together with its request.
     */
    private static final Map<UUID, ScheduledFuture<?>> TPA_EXPIRATIONS = new HashMap<>();
    /**
     * Timer threads only schedule; every game-state change is handed back to the server thread
     * through server.execute. They are daemon threads, so they never keep a stopped server running.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * State for one accepted teleport. Only the tick body in startTeleportCountdown reads or
     * changes it after creation.
     */
    private static class PendingTeleport {
        final ServerPlayer requester;
        final ServerPlayer target;
        final Item item;
        final int amount;
        /**
         * Position the movement check compares against. It is set when the countdown starts and
         * set again when the grace period ends.
         */
        double startX, startY, startZ;
        boolean movementCheckStarted = false;
        /**
         * Starts above the first computed value of 3, so every whole second from 3 down is
         * displayed once.
         */
        int lastSecondShown = 4;
        /**
         * Counts ticks since the movement check began. For bottled items, the drink sound plays on
         * every fifth count.
         */
        int honeyTickCounter = 0;
        /**
         * 60 runs at one run per 50 ms, which is about three seconds.
         */
        int ticksRemaining = 60;
        /**
         * Holds the value returned by scheduleAtFixedRate. The tick body reads it to test for
         * cancellation and to cancel itself.
         */
        ScheduledFuture<?> task;

        PendingTeleport(ServerPlayer requester, ServerPlayer target, Item item, int amount) {
            this.requester = requester;
            this.target = target;
            this.item = item;
            this.amount = amount;
        }
    }

    /**
     * Keyed by requester UUID. Each branch that cancels a countdown's task also removes its entry
     * here.
     */
    private static final Map<UUID, PendingTeleport> ACTIVE_TELEPORTS = new HashMap<>();

    /**
     * Posted on the game bus when the server starts; nothing else registers the commands.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event)
    {
        register(event.getDispatcher());
    }

    /**
     * Each command handler returns 1 on success and 0 after sending a failure or notice, as
     * Brigadier expects.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                    // getPlayerOrException throws for non-player sources such as the console, so
                    // only players can run these commands.
                    ServerPlayer requester = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

                    // Prevent self-teleport
                    if (requester.getUUID().equals(target.getUUID())) {
                        ctx.getSource().sendFailure(coloredRed("You cannot TPA to yourself."));
                        return 0;
                    }

                    // Dimension group check
                    if (Config.enableDimensionGroups) {
                        // With the default lists, the overworld and the moon map to different
                        // groups, so the request is refused. A listed and an unlisted dimension
                        // also differ, since the unlisted one maps to an empty string.
                        String requesterGroup = Config.getGroupForDimension(requester.level().dimension().location().toString());
                        String targetGroup = Config.getGroupForDimension(target.level().dimension().location().toString());
                        if (!requesterGroup.equals(targetGroup)) {
                            ctx.getSource().sendFailure(coloredRed(Config.tpaDenyMessage));
                            return 0;
                        }
                    }

                    // The item registry falls back to air for an unknown id, which is why air is
                    // treated as a config error.
                    Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(Config.teleportItem));
                    int amount = Config.teleportAmount;
                    if (item == Items.AIR) {
                        ctx.getSource().sendFailure(coloredRed("Config error: teleport item does not exist."));
                        return 0;
                    }
                    // This only checks that the requester holds enough items; nothing is taken
                    // here. The count is checked again on accept and on every countdown tick.
                    if (requester.getInventory().countItem(item) < amount) {
                        ctx.getSource().sendFailure(
                                coloredRed("You need at least ")
                                        .append(coloredLightPurple(Integer.toString(amount)))
                                        .append(coloredRed(" "))
                                        .append(coloredLightPurple(item.getDescription().getString()))
                                        .append(coloredRed(" to send a TPA request."))
                        );
                        return 0;
                    }
                    TPA_REQUESTS.put(target.getUUID(), requester.getUUID());

                    // The timer thread only posts to the server thread. The remove reports an
                    // expiry only if the request is still pending, so a request already accepted
                    // or denied produces no message.
                    ScheduledFuture<?> expiration = scheduler.schedule(() -> {
                        requester.server.execute(() -> {
                            UUID removed = TPA_REQUESTS.remove(target.getUUID());
                            if (removed != null) {
                                requester.sendSystemMessage(coloredRed("Your TPA request to ")
                                        .append(coloredLightPurple(target.getName().getString()))
                                        .append(coloredRed(" has expired.")));
                                target.sendSystemMessage(coloredRed("TPA request from ")
                                        .append(coloredLightPurple(requester.getName().getString()))
                                        .append(coloredRed(" has expired.")));
                            }
                            TPA_EXPIRATIONS.remove(target.getUUID());
                        });
                    }, 2, TimeUnit.MINUTES);
                    // Cancelling the replaced timer stops it from later clearing the new request
                    // for the same target. cancel(false) does not interrupt a run already in
                    // progress.
                    ScheduledFuture<?> previousExpiration = TPA_EXPIRATIONS.put(target.getUUID(), expiration);
                    if (previousExpiration != null) previousExpiration.cancel(false);

                    requester.sendSystemMessage(coloredGold("TPA request sent to ")
                            .append(coloredLightPurple(target.getName().getString())));
                    // RUN_COMMAND makes a click run the command as the clicking player, which here
                    // is the target.
                    MutableComponent accept = Component.literal("[/tpaccept]").withStyle(style -> style.withColor(0x55FF55).withBold(true).withClickEvent(
                            new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept")));
                    MutableComponent deny = Component.literal("[/tpdeny]").withStyle(style -> style.withColor(0xFF5555).withBold(true).withClickEvent(
                            new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny")));
                    // An empty gold root holds the parts; each appended part carries its own
                    // colour.
                    target.sendSystemMessage(
                            coloredGold("")
                                    .append(coloredLightPurple(requester.getName().getString()))
                                    .append(coloredGold(" wants to teleport to you. Use "))
                                    .append(accept)
                                    .append(coloredGold(" or "))
                                    .append(deny)
                                    .append(coloredGold("."))
                    );

                    return 1;
                }))
        );

        dispatcher.register(Commands.literal("tpaccept")
                .executes(ctx -> {
                    ServerPlayer target = ctx.getSource().getPlayerOrException();
                    // The request and its timer are removed before any check, so a failed accept
                    // (requester offline or short of items) still uses up the request.
                    UUID requesterId = TPA_REQUESTS.remove(target.getUUID());
                    ScheduledFuture<?> expiration = TPA_EXPIRATIONS.remove(target.getUUID());
                    if (expiration != null) expiration.cancel(false);

                    if (requesterId == null) {
                        ctx.getSource().sendFailure(coloredRed("You have no pending TPA requests."));
                        return 0;
                    }
                    // Returns null when the requester has logged out since sending the request.
                    ServerPlayer requester = target.server.getPlayerList().getPlayer(requesterId);
                    if (requester == null) {
                        ctx.getSource().sendFailure(coloredRed("The requesting player is no longer online."));
                        return 0;
                    }
                    // The item is read from the config again, so a reload since /tpa changes what
                    // is charged.
                    Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(Config.teleportItem));
                    int amount = Config.teleportAmount;
                    if (requester.getInventory().countItem(item) < amount) {
                        target.sendSystemMessage(
                                coloredRed("")
                                        .append(coloredLightPurple(requester.getName().getString()))
                                        .append(coloredRed(" does not have enough "))
                                        .append(coloredLightPurple(item.getDescription().getString()))
                                        .append(coloredRed(" to teleport."))
                        );
                        requester.sendSystemMessage(coloredRed("You need at least ")
                                .append(coloredLightPurple(Integer.toString(amount)))
                                .append(coloredRed(" "))
                                .append(coloredLightPurple(item.getDescription().getString()))
                                .append(coloredRed(" to teleport."))
                        );
                        return 0;
                    }
                    // "3" matches the 60 countdown ticks of 50 ms each.
                    requester.sendSystemMessage(
                            coloredGold("Teleport will occur in ")
                                    .append(coloredLightPurple("3"))
                                    .append(coloredGold(" seconds. Do not move!"))
                    );
                    target.sendSystemMessage(coloredGold("You accepted the teleport request from ")
                            .append(coloredLightPurple(requester.getName().getString()))
                            .append(coloredGold(".")));
                    startTeleportCountdown(requester, target, item, amount);
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("tpdeny")
                .executes(ctx -> {
                    ServerPlayer target = ctx.getSource().getPlayerOrException();
                    // Same removal-first order as tpaccept. A deny still succeeds when the
                    // requester is offline; that requester just gets no message.
                    UUID requesterId = TPA_REQUESTS.remove(target.getUUID());
                    ScheduledFuture<?> expiration = TPA_EXPIRATIONS.remove(target.getUUID());
                    if (expiration != null) expiration.cancel(false);

                    if (requesterId == null) {
                        ctx.getSource().sendFailure(coloredRed("You have no pending TPA requests."));
                        return 0;
                    }
                    ServerPlayer requester = target.server.getPlayerList().getPlayer(requesterId);
                    if (requester != null) {
                        requester.sendSystemMessage(coloredRed("Your teleport request was denied."));
                    }
                    target.sendSystemMessage(coloredRed("Teleport request denied."));
                    return 1;
                })
        );
    }

    /**
     * Records the requester's start position, registers the PendingTeleport, and schedules the
     * tick body. Each tick either ends the countdown early, updates the display and sounds, or on
     * the last tick completes the teleport.
     */
    private static void startTeleportCountdown(ServerPlayer requester, ServerPlayer target, Item item, int amount) {
        PendingTeleport pt = new PendingTeleport(requester, target, item, amount);

        pt.startX = requester.getX();
        pt.startY = requester.getY();
        pt.startZ = requester.getZ();

        ACTIVE_TELEPORTS.put(requester.getUUID(), pt);

        // Runs once per tick (50 ms) on the server thread
        pt.task = scheduler.scheduleAtFixedRate(() -> requester.server.execute(() -> {
            // A lagging server thread still runs the ticks queued before the cancel; they must do nothing.
            if (pt.task.isCancelled()) {
                return;
            }

            // Ends quietly if either player has died, without sending any message.
            if (!pt.requester.isAlive() || !pt.target.isAlive()) {
                ACTIVE_TELEPORTS.remove(requester.getUUID());
                pt.task.cancel(false);
                return;
            }

            // Decremented before anything else, so the first run sees 59.
            pt.ticksRemaining--;

            // Movement is only checked after a short grace period; the start position is re-captured then
            if (!pt.movementCheckStarted && pt.ticksRemaining <= 40) {
                // Reached on the 20th run (60 - 20 = 40), about one second in. Movement before
                // then is ignored because the start point is reset here.
                pt.movementCheckStarted = true;
                pt.startX = pt.requester.getX();
                pt.startY = pt.requester.getY();
                pt.startZ = pt.requester.getZ();
                pt.honeyTickCounter = 0;
            }

            // Rounds up to whole seconds: 59 gives (59 + 19) / 20 = 3, 40 gives 2, 20 gives 1, and
            // 0 gives 0.
            int secondsLeft = (pt.ticksRemaining + 19) / 20;
            // The > 0 test means "0 seconds" is never shown, and lastSecondShown makes each number
            // appear only once.
            if (secondsLeft < pt.lastSecondShown && secondsLeft > 0) {
                pt.lastSecondShown = secondsLeft;
                // true sends the text to the action bar instead of chat.
                pt.requester.displayClientMessage(
                        coloredGold("Teleporting in ")
                                .append(coloredLightPurple(Integer.toString(secondsLeft)))
                                .append(coloredGold(" seconds. Do not move!")), true);

                // A null player argument sends the sound to every nearby player, including the
                // requester.
                pt.requester.level().playSound(
                        null,
                        pt.requester.getX(), pt.requester.getY(), pt.requester.getZ(),
                        BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("minecraft:entity.arrow.hit_player")),
                        SoundSource.PLAYERS,
                        1.0F, 1.0F
                );
            }

            // The teleport item's registry id as a string. It selects the bottled items that get
            // drink sounds and their bottles back.
            String registryName = BuiltInRegistries.ITEM.getKey(pt.item).toString();
            // Only after the grace period; every fifth counted tick is 250 ms apart.
            if (pt.movementCheckStarted && (registryName.equals("minecraft:potion") || registryName.equals("spelunkery:portal_fluid_bottle"))) {
                pt.honeyTickCounter++;
                if (pt.honeyTickCounter % 5 == 0) {
                    pt.requester.level().playSound(
                            null,
                            pt.requester.getX(), pt.requester.getY(), pt.requester.getZ(),
                            BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("minecraft:item.honey_bottle.drink")),
                            SoundSource.PLAYERS,
                            1.0F, 1.0F
                    );
                }
            }

            if (pt.movementCheckStarted) {
                double dx = Math.abs(pt.requester.getX() - pt.startX);
                double dy = Math.abs(pt.requester.getY() - pt.startY);
                double dz = Math.abs(pt.requester.getZ() - pt.startZ);
                // Moving more than 0.1 blocks on any axis cancels the teleport; turning the view
                // does not.
                if (dx > 0.1 || dy > 0.1 || dz > 0.1) {
                    pt.requester.sendSystemMessage(coloredRed("Teleport canceled because you moved!"));
                    pt.target.sendSystemMessage(coloredRed("")
                            .append(coloredLightPurple(pt.requester.getName().getString()))
                            .append(coloredRed(" moved! Teleport canceled.")));
                    ACTIVE_TELEPORTS.remove(pt.requester.getUUID());
                    pt.task.cancel(false);
                    return;
                }
            }

            // Checked on every tick, so dropping or using the items during the countdown cancels
            // the teleport.
            if (pt.requester.getInventory().countItem(pt.item) < pt.amount) {
                pt.requester.sendSystemMessage(coloredRed("Teleport canceled: not enough items."));
                pt.target.sendSystemMessage(
                        coloredRed("")
                                .append(coloredLightPurple(pt.requester.getName().getString()))
                                .append(coloredRed(" no longer had enough items."))
                );
                ACTIVE_TELEPORTS.remove(pt.requester.getUUID());
                pt.task.cancel(false);
                return;
            }

            // The amount was just checked on this tick, so the loop below removes the full amount
            // from the inventory.
            if (pt.ticksRemaining <= 0) {
                int remaining = pt.amount;
                // Every slot that countItem counted is scanned; stops once the full amount has been
                // taken.
                for (int i = 0; i < pt.requester.getInventory().getContainerSize() && remaining > 0; i++) {
                    ItemStack stack = pt.requester.getInventory().getItem(i);
                    if (stack.is(pt.item)) {
                        // Example with amount 3 and stacks of 2 and 5: the first stack loses 2 and
                        // is emptied, then the second loses 1 and keeps 4.
                        int toRemove = Math.min(remaining, stack.getCount());
                        stack.shrink(toRemove);
                        if (stack.isEmpty()) {
                            // shrink to zero leaves an empty stack object, so the slot is set to
                            // the shared empty stack.
                            pt.requester.getInventory().setItem(i, ItemStack.EMPTY);
                        }
                        remaining -= toRemove;
                    }
                }

                // Passing the target's level lets the requester cross dimensions. The requester
                // also takes the target's facing.
                pt.requester.teleportTo(pt.target.serverLevel(),
                        pt.target.getX(), pt.target.getY(), pt.target.getZ(),
                        pt.target.getYRot(), pt.target.getXRot());

                // Runs after the move, so the sound plays at the destination.
                pt.requester.level().playSound(
                        null,
                        pt.requester.getX(), pt.requester.getY(), pt.requester.getZ(),
                        SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS,
                        1.0F, 1.0F
                );

                // Bottled teleport items give back their empty bottles
                if (registryName.equals("minecraft:potion") || registryName.equals("spelunkery:portal_fluid_bottle")) {
                    // Gives one glass bottle per item consumed.
                    pt.requester.getInventory().add(new ItemStack(Items.GLASS_BOTTLE, pt.amount));
                }

                pt.requester.sendSystemMessage(coloredGreen("Teleport completed!"));
                ACTIVE_TELEPORTS.remove(pt.requester.getUUID());
                // Runs already queued on the server thread see the cancelled task and return at
                // the top of the tick.
                pt.task.cancel(false);
            }
        }), 0, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Each helper wraps text in a literal component with one fixed RGB colour. Results are
     * combined with append, and each part keeps its own colour.
     */
    private static MutableComponent coloredRed(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(0xFF5555));
    }
    private static MutableComponent coloredGreen(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(0x55FF55));
    }
    private static MutableComponent coloredGold(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(0xFFAA00));
    }
    private static MutableComponent coloredLightPurple(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(0xFF55FF));
    }
}
