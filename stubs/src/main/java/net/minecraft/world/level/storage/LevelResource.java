// Stand-in for Minecraft's LevelResource (host): folders inside a world save.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
