// Stand-in for Minecraft's ValueOutput (host): where entities and block entities write their save data.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);
}
