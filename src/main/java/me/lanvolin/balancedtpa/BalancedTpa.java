package me.lanvolin.balancedtpa;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Forge finds this class by the annotation and constructs it once while it loads mods.
 */
@Mod("balancedtpa")
public class BalancedTpa
{
    public BalancedTpa()
    {
        // Registering the spec is what makes Forge write and read config/balancedtpa-common.toml and post
        // the ModConfigEvents that Config.onLoad caches its values from.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
