// Stand-in for Minecraft's CreativeModeTab (host): only its registry key is used.
package net.minecraft.world.item;

public final class CreativeModeTab {
}
