// Stand-in for Minecraft's BlockLootSubProvider (host): a mod's block loot tables (<ns>:blocks/<block>), handed on
// for its known blocks.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    private final Map<ResourceKey<LootTable>, LootTable.Builder> map = new LinkedHashMap<>();

    /**
     * enabledFeatures and registries are ignored here; Minecraft uses them to skip disabled blocks
     * and to resolve registry lookups.
     */
    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
    }

    protected abstract void generate();

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK.keySet().stream().map(BuiltInRegistries.BLOCK::getValue).toList();
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        map.clear();
        generate();
        for (Block block : getKnownBlocks()) {
            ResourceKey<LootTable> key = lootTableKey(block);
            // Blocks without a table are skipped silently here, unlike Minecraft, which throws for
            // a missing table and for tables made for non-blocks.
            if (map.containsKey(key)) {
                output.accept(key, map.get(key));
            }
        }
    }

    protected void dropSelf(Block block) {
        add(block, createSingleItemTable(block));
    }

    protected void add(Block block, LootTable.Builder builder) {
        map.put(lootTableKey(block), builder);
    }

    protected LootTable.Builder createSingleItemTable(ItemLike item) {
        LootPool.Builder pool = LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item));
        if (!explosionResistant.contains(item.asItem())) {
            pool.when(() -> BlockLootSubProvider::survivesExplosion);
        }
        return LootTable.lootTable().withPool(pool);
    }

    private static JsonObject survivesExplosion() {
        JsonObject json = new JsonObject();
        json.addProperty("condition", "minecraft:survives_explosion");
        return json;
    }

    private static ResourceKey<LootTable> lootTableKey(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
    }
}
