// Stand-in for Minecraft's LootPoolEntryContainer (host): an entry of a loot pool, as written in JSON.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonObject;

public interface LootPoolEntryContainer {
    JsonObject toJson();

    abstract class Builder {
        public abstract LootPoolEntryContainer build();
    }
}
