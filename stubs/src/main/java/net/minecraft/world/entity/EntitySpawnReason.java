// Stand-in for Minecraft's EntitySpawnReason (host).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    /**
     * Only some of Minecraft's spawn reasons are listed.
     */
    NATURAL, CHUNK_GENERATION, SPAWNER, SPAWN_ITEM_USE, COMMAND
}
