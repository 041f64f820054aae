// Stand-in for Minecraft's Level, written for this project: a dimension, where sounds are printed.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class Level {
    private final ResourceKey<Level> dimension;

    public Level(String dimensionId) {
        dimension = new ResourceKey<>(new ResourceLocation(dimensionId));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Only prints here; Minecraft plays the sound to nearby players except the given one.
     */
    public void playSound(ServerPlayer except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("sound " + sound.location() + " at " + x + " " + y + " " + z);
    }
}
