// Stand-in for Minecraft's RenderShape (host).
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
