// Stand-in for Minecraft's LootItemCondition (host): a loot condition, as written in JSON.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;

public interface LootItemCondition {
    JsonObject toJson();

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
