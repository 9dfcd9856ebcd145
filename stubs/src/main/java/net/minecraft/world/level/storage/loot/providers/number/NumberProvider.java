// Stand-in for Minecraft's NumberProvider (host): a number in a loot table, as written in its JSON.
package net.minecraft.world.level.storage.loot.providers.number;

import com.google.gson.JsonElement;

public interface NumberProvider {
    JsonElement toJson();
}
