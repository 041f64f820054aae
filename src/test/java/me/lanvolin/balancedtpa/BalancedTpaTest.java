package me.lanvolin.balancedtpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Loads the mod as the stand-in server does and types console lines. Player names differ between tests, since
 * the mod keeps its requests in static maps keyed by the players' UUIDs.
 */
class BalancedTpaTest
{
    /**
     * JUnit gives each test its own empty folder, so the config file starts out absent unless
     * start writes one.
     */
    @TempDir
    Path folder;
    MinecraftServer server;

    /**
     * A null config writes no file, so the mod starts from its defaults; otherwise the text is
     * written before the server is built, because building it loads the mod and reads the file.
     */
    private void start(String config, String... lines) throws Exception
    {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        server = new MinecraftServer(folder);
        run(lines);
    }

    private Path configFile()
    {
        // This path has to match the file Forge makes for the common spec that BalancedTpa
        // registers.
        return folder.resolve("config/balancedtpa-common.toml");
    }

    private void run(String... lines) throws Exception
    {
        // get() blocks until the line has run on the server thread, but it does not wait for work
        // the line hands to the mod's countdown timer.
        for (String line : lines) server.console(line).get();
    }

    private ServerPlayer player(String name)
    {
        return server.getPlayerList().getPlayerByName(name);
    }

    private Component lastComponent(String name)
    {
        List<Component> received = player(name).received;
        // This throws if the player has received nothing yet, so each check assumes at least one
        // message has arrived.
        return received.get(received.size() - 1);
    }

    private String last(String name)
    {
        return lastComponent(name).getString();
    }

    // The countdown runs on the mod's timer, so this waits up to five seconds for the player to be told the text.
    private void await(String name, String text) throws Exception
    {
        // The loop makes at most 100 tries 50 ms apart, which is five seconds. If the text never
        // comes, the assertion below reports the last text that did arrive.
        for (int i = 0; i < 100 && !last(name).equals(text); i++) Thread.sleep(50);
        assertEquals(text, last(name));
    }

    @Test
    void loadingWritesDefaultsAndKeepsValidEdits() throws Exception
    {
        // teleportItem is given as a number, not an item id, and the test expects the written file
        // to replace it with the default diamond while keeping the valid amount of 5. Al holds
        // only 4 diamonds, so his request is refused.
        start("teleportItem = 7\nteleportAmount = 5\n", "join Al minecraft:overworld 0 64 0",
                "join Bo minecraft:overworld 5 64 5", "give Al minecraft:diamond 4", "Al /tpa Bo");
        String written = Files.readString(configFile());
        assertTrue(written.contains("#Item required to use TPA. Can be vanilla or modded (modid:item_name).\nteleportItem = \"minecraft:diamond\""), written);
        assertTrue(written.contains("teleportAmount = 5") && written.contains("enableDimensionGroups = false"), written);
        assertEquals("You need at least 5 Diamond to send a TPA request.", last("Al"));
    }

    @Test
    void tpaReachesBothPlayers() throws Exception
    {
        start(null, "join Ann minecraft:overworld 0 64 0", "join Ben minecraft:overworld 9 64 9",
                "give Ann minecraft:diamond 1", "Ann /tpa Ben");
        assertEquals("TPA request sent to Ben", last("Ann"));
        assertEquals("Ann wants to teleport to you. Use [/tpaccept] or [/tpdeny].", last("Ben"));
    }

    @Test
    void clickedAcceptTeleportsToTargetAndTakesItems() throws Exception
    {
        start(null, "join Cat minecraft:overworld 0 64 0", "join Dan minecraft:the_nether 100 70 -50");
        // Held in the offhand, which counts and is paid from as the main slots are.
        server.execute(() -> player("Cat").getInventory().offhand.set(0, new ItemStack(Items.DIAMOND, 3)));
        run("Cat /tpa Dan");
        // This takes the command attached to the first clickable part of Dan's invitation. The
        // console only dispatches text that starts with "/", so the click value is run exactly as
        // a typed command would be.
        String click = ((MutableComponent) lastComponent("Dan")).siblings.stream()
                .map(part -> ((MutableComponent) part).style.clickEvent()).filter(Objects::nonNull).findFirst().orElseThrow().value();
        run("Dan " + click);
        // A server thread that lags through the countdown queues more ticks than it needs; the extra ones do nothing.
        server.execute(() -> LockSupport.parkNanos(3_500_000_000L));
        await("Cat", "Teleport completed!");
        // The empty line queues behind the extra ticks and finishes after them, so the check below
        // proves they sent nothing new.
        run("");
        assertEquals("Teleport completed!", last("Cat"));
        ServerPlayer cat = player("Cat");
        // Cat ends up at Dan's exact place in the nether, with 3 offhand diamonds minus the
        // default cost of 1, leaving 2.
        assertEquals("minecraft:the_nether 100.0 70.0 -50.0 2", cat.level().dimension().location() + " " + cat.getX()
                + " " + cat.getY() + " " + cat.getZ() + " " + cat.getInventory().countItem(Items.DIAMOND));
    }

    @Test
    void denyTellsBothAndEndsTheRequest() throws Exception
    {
        start(null, "join Eve minecraft:overworld 0 64 0", "join Fay minecraft:overworld 9 64 9",
                "give Eve minecraft:diamond 1", "Eve /tpa Fay", "Fay /tpdeny");
        assertEquals("Your teleport request was denied.", last("Eve"));
        assertEquals("Teleport request denied.", last("Fay"));
        // After the deny, nothing is left for Fay to accept.
        run("Fay /tpaccept");
        assertEquals("You have no pending TPA requests.", last("Fay"));
    }

    @Test
    void editedConfigIsUsedByTheNextCommand() throws Exception
    {
        start(null, "join Gus minecraft:overworld 0 64 0", "join Hal minecraft:overworld 9 64 9", "give Gus minecraft:diamond 5");
        // One write over the same length, with no truncation first: the file watcher skips a change that comes as two
        // modify events at once.
        Files.writeString(configFile(), Files.readString(configFile()).replace("minecraft:diamond", "minecraft:nothing"),
                StandardOpenOption.WRITE);
        // The test tries for up to 50 × 100 ms = 5 s, until the watcher reloads the file. The
        // replacement id has the same length as the old one, so the in-place write leaves no stray
        // bytes.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            run("Gus /tpa Hal");
            if (last("Gus").startsWith("Config error")) break;
        }
        assertEquals("Config error: teleport item does not exist.", last("Gus"));
    }

    @Test
    void tpaRefusalsAndDimensionGroups() throws Exception
    {
        // The list also holds "no colon", an entry without a group name, and the later checks
        // still expect the other two groups to work.
        start("enableDimensionGroups = true\ndimensionGroups = [\"main:minecraft:overworld, minecraft:the_nether\", \"no colon\", \"moon:ad_astra:moon\"]\n",
                "join Ian minecraft:overworld 0 64 0", "join Jo minecraft:the_nether 0 64 0", "join Kim ad_astra:moon 0 64 0",
                "join Lou ad_astra:mars 0 64 0", "join Max ad_astra:venus 0 64 0", "Ian /tpa Ian");
        assertEquals("You cannot TPA to yourself.", last("Ian"));
        run("Ian /tpa Kim");
        assertEquals("You cannot teleport to a player in a different dimension group!", last("Ian"));
        // Same group: the group name ends at the first colon and " minecraft:the_nether" is trimmed.
        run("Ian /tpa Jo");
        // Ian holds no diamonds, so getting the item message instead of the group refusal shows
        // that the group check passed.
        assertEquals("You need at least 1 Diamond to send a TPA request.", last("Ian"));
        // Two ungrouped dimensions count as one group.
        run("Lou /tpa Max");
        assertEquals("You need at least 1 Diamond to send a TPA request.", last("Lou"));
    }

    @Test
    void newRequestReplacesTheOldOne() throws Exception
    {
        start(null, "join Ned minecraft:overworld 0 64 0", "join Oz minecraft:overworld 4 64 4", "join Pam minecraft:overworld 9 64 9",
                "give Ned minecraft:diamond 1", "give Oz minecraft:diamond 1", "Ned /tpa Pam", "Oz /tpa Pam", "Pam /tpaccept");
        // Oz asked last, so his request is the one Pam accepts.
        assertEquals("You accepted the teleport request from Oz.", last("Pam"));
        // Ned's request was dropped without a new message to him.
        assertEquals("TPA request sent to Pam", last("Ned"));
    }

    @Test
    void countdownCancelsOnMovingAfterFirstSecondOrTooFewItems() throws Exception
    {
        // Quin moves during the first second, which must not cancel his countdown.
        start(null, "join Quin minecraft:overworld 0 64 0", "join Rex minecraft:overworld 9 64 9", "give Quin minecraft:diamond 1",
                "join Sue minecraft:overworld 0 64 0", "join Tom minecraft:overworld 9 64 9", "give Sue minecraft:diamond 1",
                "Quin /tpa Rex", "Rex /tpaccept", "move Quin 1 64 0", "Sue /tpa Tom", "Tom /tpaccept");
        ServerPlayer sue = player("Sue");
        // Sue's one diamond went into slot 0, the first empty slot, so clearing that slot leaves
        // her with none mid-countdown.
        server.execute(() -> sue.getInventory().items.set(0, ItemStack.EMPTY));
        await("Tom", "Sue no longer had enough items.");
        // Moving in the first second is allowed; the still check starts with the 2.
        await("Quin", "Teleporting in 2 seconds. Do not move!");
        run("move Quin 2 64 0");
        await("Quin", "Teleport canceled because you moved!");
        assertEquals("Quin moved! Teleport canceled.", last("Rex"));
    }

    @Test
    void acceptWithNoRequestOrOfflineRequester() throws Exception
    {
        start(null, "join Uma minecraft:overworld 0 64 0", "join Vic minecraft:overworld 9 64 9", "give Vic minecraft:diamond 1", "Uma /tpaccept");
        assertEquals("You have no pending TPA requests.", last("Uma"));
        // Vic's request is still stored after he leaves, so the accept gets as far as finding the
        // requester offline.
        run("Vic /tpa Uma", "leave Vic", "Uma /tpaccept");
        assertEquals("The requesting player is no longer online.", last("Uma"));
    }

    @Test
    void potionTeleportGivesBackOneBottlePerBottle() throws Exception
    {
        // Two potions are paid out of three, which leaves one potion and gives one glass bottle
        // for each potion taken.
        start("teleportItem = \"minecraft:potion\"\nteleportAmount = 2\n", "join Wes minecraft:overworld 0 64 0",
                "join Xia minecraft:overworld 9 64 9", "give Wes minecraft:potion 3", "Wes /tpa Xia", "Xia /tpaccept");
        await("Wes", "Teleport completed!");
        assertEquals(1, player("Wes").getInventory().countItem(Items.POTION));
        assertEquals(2, player("Wes").getInventory().countItem(Items.GLASS_BOTTLE));
    }
}
