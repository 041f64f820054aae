// Stand-in for Forge's ModConfig, written for this project.
package net.minecraftforge.fml.config;

public class ModConfig {
    /**
     * Only COMMON, unlike Forge's CLIENT and SERVER.
     */
    public enum Type { COMMON }
}
