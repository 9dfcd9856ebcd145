// Stand-in for Minecraft's Nameable (host).
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface Nameable {
    Component getName();

    boolean hasCustomName();

    Component getCustomName();
}
