// Stand-in for Minecraft's SoundEvents, written for this project: starting it fills the sound registry.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");

    // The mod looks these two up by id.
    static {
        register("entity.arrow.hit_player");
        register("item.honey_bottle.drink");
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation(path);
        return BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
    }
}
