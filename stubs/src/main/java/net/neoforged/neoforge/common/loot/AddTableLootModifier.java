// Stand-in for NeoForge's AddTableLootModifier (host): written as a neoforge:add_table JSON modifier with its conditions and table.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class AddTableLootModifier implements IGlobalLootModifier {
    private final LootItemCondition[] conditions;
    private final ResourceKey<LootTable> table;

    public AddTableLootModifier(LootItemCondition[] conditions, ResourceKey<LootTable> table) {
        this.conditions = conditions.clone();
        this.table = table;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "neoforge:add_table");
        JsonArray conditionArray = new JsonArray();
        for (LootItemCondition condition : conditions) {
            conditionArray.add(condition.toJson());
        }
        json.add("conditions", conditionArray);
        json.addProperty("table", table.identifier().toString());
        return json;
    }
}
