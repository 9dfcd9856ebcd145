// Stand-in for Minecraft's LootItemFunction (host): a function applied to a looted stack, as written in JSON.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonObject;

public interface LootItemFunction {
    JsonObject toJson();

    @FunctionalInterface
    interface Builder {
        LootItemFunction build();
    }
}
