// Stand-in for Minecraft's Item, written for this project: an item is known by its registry id.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    // The English name made from the id: minecraft:glass_bottle is "Glass Bottle".
    public Component getDescription() {
        List<String> words = new ArrayList<>();
        for (String word : BuiltInRegistries.ITEM.getKey(this).path().split("_")) {
            words.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return Component.literal(String.join(" ", words));
    }
}
