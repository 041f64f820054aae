// Stand-in for Minecraft's ResourceKey, written for this project.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
