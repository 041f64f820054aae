// Stand-in for Forge's ModConfigEvent, written for this project: posted on the mod bus when a config file is read.
package net.minecraftforge.fml.event.config;

/**
 * No getConfig(), unlike Forge's events.
 */
public class ModConfigEvent {
    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
