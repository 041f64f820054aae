// Stand-in for Minecraft's SoundSource, written for this project.
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }
