// Stand-in for Minecraft's MobEffect (host).
package net.minecraft.world.effect;

public final class MobEffect {
}
