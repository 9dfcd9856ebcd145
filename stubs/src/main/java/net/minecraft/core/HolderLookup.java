// Stand-in for Minecraft's HolderLookup (host): only the Provider type datagen passes around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
