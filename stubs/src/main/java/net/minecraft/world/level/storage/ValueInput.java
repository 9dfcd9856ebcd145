// Stand-in for Minecraft's ValueInput (host): where entities and block entities read their save data.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String fallback);

    int getIntOr(String key, int fallback);

    double getDoubleOr(String key, double fallback);
}
