// Stand-in for NeoForge's LootTableIdCondition (host): written as a neoforge:loot_table_id JSON condition.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record LootTableIdCondition(Identifier targetLootTableId) implements LootItemCondition {
    public static Builder builder(Identifier targetLootTableId) {
        return new Builder(targetLootTableId);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("condition", "neoforge:loot_table_id");
        json.addProperty("loot_table_id", targetLootTableId.toString());
        return json;
    }

    public record Builder(Identifier targetLootTableId) implements LootItemCondition.Builder {
        @Override
        public LootTableIdCondition build() {
            return new LootTableIdCondition(targetLootTableId);
        }
    }
}
