// Stand-in for Minecraft's DamageSources (host).
package net.minecraft.world.damagesource;

public final class DamageSources {
    public DamageSource magic() {
        return new DamageSource("magic");
    }
}
