// Stand-in for Minecraft's SoundEvent, written for this project.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
