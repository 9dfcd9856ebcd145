// Stand-in for Minecraft's MobCategory (host).
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Fewer categories than Minecraft has.
     */
    MONSTER, CREATURE, MISC
}
