// Stand-in for Minecraft's DimensionType (host): the build height range.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {
}
