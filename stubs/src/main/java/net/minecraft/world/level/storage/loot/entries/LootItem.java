// Stand-in for Minecraft's LootItem (host): a loot entry giving one item, with its functions.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public record LootItem(Item item, List<LootItemFunction> functions) implements LootPoolEntryContainer {
    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:item");
        json.addProperty("name", BuiltInRegistries.ITEM.getKey(item).toString());
        if (!functions.isEmpty()) {
            JsonArray array = new JsonArray();
            functions.forEach(function -> array.add(function.toJson()));
            json.add("functions", array);
        }
        return json;
    }

    /**
     * Only functions can be added here; Minecraft's entry builder also takes weight, quality and
     * conditions.
     */
    public static final class Builder extends LootPoolEntryContainer.Builder {
        private final Item item;
        private final List<LootItemFunction> functions = new ArrayList<>();

        private Builder(Item item) {
            this.item = item;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        @Override
        public LootItem build() {
            return new LootItem(item, List.copyOf(functions));
        }
    }
}
