// Stand-in for Minecraft's ServerLevel, written for this project: one dimension on the server.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(String dimensionId) {
        super(dimensionId);
    }
}
