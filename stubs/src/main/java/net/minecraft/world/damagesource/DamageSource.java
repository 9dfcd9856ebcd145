// Stand-in for Minecraft's DamageSource (host).
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}
