// Stand-in for Minecraft's Items, written for this project: starting it fills the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /**
     * Only four items, unlike Minecraft.
     */
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item POTION = register("potion");
    public static final Item GLASS_BOTTLE = register("glass_bottle");

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation(path), new Item());
    }
}
