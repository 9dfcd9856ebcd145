// Stand-in for Minecraft's SpawnPlacementType (host).
package net.minecraft.world.entity;

public record SpawnPlacementType(String name) {
}
