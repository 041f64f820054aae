/*
 * Declares a Forge config spec for the item cost of a TPA, the dimension-group rules and the deny
 * message, then copies its values into plain static fields whenever a config event fires. Only
 * onLoad reads the spec entries; other code reads the cached fields and asks getGroupForDimension
 * for a dimension's group. onLoad also rebuilds the dimension-to-group map from the group list, so
 * until the first config event the fields hold Java defaults (null, 0, false) and the map is
 * empty.
 */
package me.lanvolin.balancedtpa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "balancedtpa", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config
{
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<String> TELEPORT_ITEM = BUILDER
            .comment("Item required to use TPA. Can be vanilla or modded (modid:item_name).")
            .define("teleportItem", "minecraft:diamond");

    public static final ForgeConfigSpec.IntValue TELEPORT_AMOUNT = BUILDER
            .comment("Amount of teleport item consumed per teleport.")
            .defineInRange("teleportAmount", 1, 1, 64);

    public static final ForgeConfigSpec.BooleanValue ENABLE_DIMENSION_GROUPS = BUILDER
            .comment("If true, players can only TPA within the same dimension group. If false, dimension groups are ignored.")
            .define("enableDimensionGroups", false);

    /**
     * Each entry is a group name, a colon, then comma-separated dimension ids. The validator only
     * rejects null elements, so badly formed entries still reach onLoad.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_GROUPS = BUILDER
            .comment("List of dimension groups. Format: groupName:dim1,dim2,... Example: overworld_group:minecraft:overworld,minecraft:the_nether")
            .defineList("dimensionGroups", Arrays.asList(
                    "overworld_group:minecraft:overworld,minecraft:the_nether,minecraft:the_end,ad_astra:earth_orbit",
                    "moon_group:ad_astra:moon,ad_astra:moon_orbit"
            ), Objects::nonNull);

    public static final ForgeConfigSpec.ConfigValue<String> TPA_DENY_MESSAGE = BUILDER
            .comment("Message shown when trying to teleport to a player in a different dimension group.")
            .define("tpaDenyMessage", "You cannot teleport to a player in a different dimension group!");

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static String teleportItem;
    public static int teleportAmount;
    public static boolean enableDimensionGroups;
    public static String tpaDenyMessage;

    /**
     * Maps a dimension id to its group name. If a dimension appears in several entries, the last
     * entry read wins because put overwrites.
     */
    public static final Map<String, String> dimensionToGroup = new HashMap<>();

    /**
     * Subscribed on the mod bus for config events, so a reload of the file replaces both the
     * cached values and the map.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event)
    {
        teleportItem = TELEPORT_ITEM.get();
        teleportAmount = TELEPORT_AMOUNT.get();
        tpaDenyMessage = TPA_DENY_MESSAGE.get();
        enableDimensionGroups = ENABLE_DIMENSION_GROUPS.get();

        // Cleared first so that groups removed from the config do not linger after a reload.
        dimensionToGroup.clear();
        for (Object obj : DIMENSION_GROUPS.get()) {
            String str = obj.toString();
            if (!str.contains(":")) continue;
            // Only the first colon separates the group name; dimension ids contain colons themselves
            String[] split = str.split(":", 2);
            String groupName = split[0];
            // Example: "moon_group:ad_astra:moon,ad_astra:moon_orbit" gives group "moon_group" and
            // two ids. Each id is trimmed so spaces after commas do not break lookups.
            String[] dims = split[1].split(",");
            for (String dim : dims) {
                dimensionToGroup.put(dim.trim(), groupName);
            }
        }
    }

    public static String getGroupForDimension(String dimId) {
        // Unlisted dimensions get an empty string, so two unlisted dimensions compare as the same
        // group.
        return dimensionToGroup.getOrDefault(dimId, "");
    }
}
