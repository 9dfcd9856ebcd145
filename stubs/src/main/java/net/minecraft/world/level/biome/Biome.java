// Stand-in for Minecraft's Biome (host): only named as a tag type here.
package net.minecraft.world.level.biome;

public final class Biome {
}
