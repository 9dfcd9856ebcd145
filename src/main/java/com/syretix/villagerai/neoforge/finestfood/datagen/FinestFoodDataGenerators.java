/*
 * Supplies the server-side data generators for the station content. They produce crafting recipes,
 * mining and grouping tags, biome tags, loot tables and global loot modifiers. The modifiers add
 * the two supply-cache chest tables to vanilla chest loot at a fixed chance per chest. The
 * chest-table keys are defined once in the chest loot provider and reused by the modifier
 * provider, so an injected table always refers to a generated one. The six station blocks are
 * listed separately in the block tags, the block drops and the known-block list, so adding a
 * station means updating each of those lists.
 */
package com.syretix.villagerai.neoforge.finestfood.datagen;

import com.syretix.villagerai.neoforge.finestfood.FinestFoodRegistry;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.GlobalLootModifierProvider;
import net.neoforged.neoforge.common.data.ItemTagsProvider;
import net.neoforged.neoforge.common.loot.AddTableLootModifier;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class FinestFoodDataGenerators {
    /**
     * Holds only static entry points and nested providers, so it is never instantiated.
     */
    private FinestFoodDataGenerators() {
    }

    public static void gatherClientData(GatherDataEvent.Client event) {
    }

    /**
     * Each provider is created with the event's pack output and registry lookup; the constructor
     * references below must therefore accept those two arguments.
     */
    public static void gatherServerData(GatherDataEvent.Server event) {
        event.createProvider(FinestFoodRecipeProvider::new);
        event.createProvider(FinestFoodBlockTagsProvider::new);
        event.createProvider(FinestFoodItemTagsProvider::new);
        event.createProvider(FinestFoodBiomeTagsProvider::new);
        // Built inline because the loot table provider also needs the sub-provider list. The empty
        // set means no table names are required to exist when tables are validated.
        event.createProvider((PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) ->
                new LootTableProvider(
                        output,
                        Set.of(),
                        List.of(
                                new LootTableProvider.SubProviderEntry(FinestFoodBlockLoot::new, LootContextParamSets.BLOCK),
                                new LootTableProvider.SubProviderEntry(_ignored -> new FinestFoodChestLoot(), LootContextParamSets.CHEST)
                        ),
                        lookupProvider
                ));
        // Registered after the loot tables it points at; the modifiers only store table keys, so
        // the order affects output order, not correctness.
        event.createProvider(FinestFoodLootModifierProvider::new);
    }

    private static final class FinestFoodRecipeProvider extends RecipeProvider.Runner {
        private FinestFoodRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider);
        }

        @Override
        protected RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
            return new RecipeProvider(registries, output) {
                @Override
                protected void buildRecipes() {
                    // A 2x2 pattern of planks over crafting tables, small enough to fit the
                    // player's inventory crafting grid. The unlock criterion grants the recipe
                    // once the player holds a crafting table.
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.TEST_KITCHEN_ITEM.get())
                            .pattern("PP")
                            .pattern("CC")
                            .define('P', Items.OAK_PLANKS)
                            .define('C', Items.CRAFTING_TABLE)
                            .unlockedBy("has_crafting_table", has(Items.CRAFTING_TABLE))
                            .save(this.output);
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.POT_STATION_ITEM.get())
                            .pattern("III")
                            .pattern("CBC")
                            .pattern("SSS")
                            .define('I', Items.IRON_INGOT)
                            .define('C', Items.COPPER_INGOT)
                            .define('B', Items.CAULDRON)
                            .define('S', Items.STONE)
                            .unlockedBy("has_cauldron", has(Items.CAULDRON))
                            .save(this.output);
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.CUTTING_STATION_ITEM.get())
                            .pattern("K ")
                            .pattern("PP")
                            .pattern("PP")
                            .define('K', Items.IRON_SWORD)
                            .define('P', Items.OAK_PLANKS)
                            .unlockedBy("has_iron_sword", has(Items.IRON_SWORD))
                            .save(this.output);
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.SKILLET_STATION_ITEM.get())
                            .pattern("III")
                            .pattern("IFI")
                            .pattern("SSS")
                            .define('I', Items.IRON_INGOT)
                            .define('F', Items.FURNACE)
                            .define('S', Items.STONE)
                            .unlockedBy("has_furnace", has(Items.FURNACE))
                            .save(this.output);
                    // Bricks on every slot around a furnace; the fermenting station below uses the
                    // same ring pattern with planks around a barrel.
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.OVEN_STATION_ITEM.get())
                            .pattern("BBB")
                            .pattern("BFB")
                            .pattern("BBB")
                            .define('B', Items.BRICKS)
                            .define('F', Items.FURNACE)
                            .unlockedBy("has_bricks", has(Items.BRICKS))
                            .save(this.output);
                    shaped(RecipeCategory.DECORATIONS, FinestFoodRegistry.FERMENT_STATION_ITEM.get())
                            .pattern("PPP")
                            .pattern("PBP")
                            .pattern("PPP")
                            .define('P', Items.OAK_PLANKS)
                            .define('B', Items.BARREL)
                            .unlockedBy("has_barrel", has(Items.BARREL))
                            .save(this.output);
                }
            };
        }

        @Override
        public String getName() {
            return "FinestFood Recipes";
        }
    }

    private static final class FinestFoodBlockTagsProvider extends BlockTagsProvider {
        private FinestFoodBlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider, "grunclevillagerai");
        }

        @Override
        protected void addTags(HolderLookup.Provider provider) {
            // Puts all six station blocks in the vanilla axe-mineable tag so an axe breaks them at
            // tool speed.
            this.tag(BlockTags.MINEABLE_WITH_AXE)
                    .add(FinestFoodRegistry.TEST_KITCHEN_BLOCK.get())
                    .add(FinestFoodRegistry.POT_STATION_BLOCK.get())
                    .add(FinestFoodRegistry.CUTTING_STATION_BLOCK.get())
                    .add(FinestFoodRegistry.SKILLET_STATION_BLOCK.get())
                    .add(FinestFoodRegistry.OVEN_STATION_BLOCK.get())
                    .add(FinestFoodRegistry.FERMENT_STATION_BLOCK.get());
        }
    }

    private static final class FinestFoodItemTagsProvider extends ItemTagsProvider {
        /**
         * Tag keys under the mod namespace; the tag JSON files are named after the path part.
         */
        private static final TagKey<Item> STATION_ITEMS =
                ItemTags.create(Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_station_items"));
        private static final TagKey<Item> DISH_SERVINGS =
                ItemTags.create(Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_dish_servings"));

        private FinestFoodItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider, "grunclevillagerai");
        }

        @Override
        protected void addTags(HolderLookup.Provider provider) {
            this.tag(STATION_ITEMS)
                    .add(FinestFoodRegistry.TEST_KITCHEN_ITEM.get())
                    .add(FinestFoodRegistry.POT_STATION_ITEM.get())
                    .add(FinestFoodRegistry.CUTTING_STATION_ITEM.get())
                    .add(FinestFoodRegistry.SKILLET_STATION_ITEM.get())
                    .add(FinestFoodRegistry.OVEN_STATION_ITEM.get())
                    .add(FinestFoodRegistry.FERMENT_STATION_ITEM.get());
            // The servings tag currently holds only the mixed stew item.
            this.tag(DISH_SERVINGS)
                    .add(FinestFoodRegistry.MIXED_STEW_ITEM.get());
        }
    }

    private static final class FinestFoodBlockLoot extends BlockLootSubProvider {
        private FinestFoodBlockLoot(HolderLookup.Provider registries) {
            // The empty set lists no items as explosion resistant, and default feature flags are
            // used for drop generation.
            super(Set.of(), FeatureFlags.DEFAULT_FLAGS, registries);
        }

        @Override
        protected void generate() {
            // Each station drops itself as an item when broken.
            this.dropSelf(FinestFoodRegistry.TEST_KITCHEN_BLOCK.get());
            this.dropSelf(FinestFoodRegistry.POT_STATION_BLOCK.get());
            this.dropSelf(FinestFoodRegistry.CUTTING_STATION_BLOCK.get());
            this.dropSelf(FinestFoodRegistry.SKILLET_STATION_BLOCK.get());
            this.dropSelf(FinestFoodRegistry.OVEN_STATION_BLOCK.get());
            this.dropSelf(FinestFoodRegistry.FERMENT_STATION_BLOCK.get());
        }

        /**
         * Vanilla block loot generation checks that each block returned here has a table and that
         * no table is made for a block missing from this list, so it must match the dropSelf calls
         * above.
         */
        @Override
        protected Iterable<Block> getKnownBlocks() {
            return List.of(
                    FinestFoodRegistry.TEST_KITCHEN_BLOCK.get(),
                    FinestFoodRegistry.POT_STATION_BLOCK.get(),
                    FinestFoodRegistry.CUTTING_STATION_BLOCK.get(),
                    FinestFoodRegistry.SKILLET_STATION_BLOCK.get(),
                    FinestFoodRegistry.OVEN_STATION_BLOCK.get(),
                    FinestFoodRegistry.FERMENT_STATION_BLOCK.get()
            );
        }
    }

    private static final class FinestFoodBiomeTagsProvider extends BiomeTagsProvider {
        private static final TagKey<Biome> WILD_CROPS =
                TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("grunclevillagerai", "wild_crops"));
        private static final TagKey<Biome> FERMENT_FRIENDLY =
                TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("grunclevillagerai", "ferment_friendly"));

        private FinestFoodBiomeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider, "grunclevillagerai");
        }

        @Override
        protected void addTags(HolderLookup.Provider provider) {
            // Tags combine by union, so a biome in any of the listed vanilla tags counts as a
            // member.
            this.tag(WILD_CROPS)
                    .addTag(BiomeTags.IS_OVERWORLD)
                    .addTag(BiomeTags.IS_FOREST)
                    .addTag(BiomeTags.IS_JUNGLE)
                    .addTag(BiomeTags.IS_SAVANNA)
                    .addTag(BiomeTags.IS_TAIGA);
            this.tag(FERMENT_FRIENDLY)
                    .addTag(BiomeTags.IS_OVERWORLD)
                    .addTag(BiomeTags.HAS_VILLAGE_PLAINS)
                    .addTag(BiomeTags.HAS_VILLAGE_TAIGA)
                    .addTag(BiomeTags.HAS_VILLAGE_SAVANNA);
        }
    }

    private static final class FinestFoodChestLoot implements LootTableSubProvider {
        /**
         * Shared with the modifier provider, which injects these tables by key into vanilla
         * chests.
         */
        private static final ResourceKey<LootTable> SUPPLY_CACHE_COMMON = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("grunclevillagerai", "chests/finestfood_supply_cache_common"));
        private static final ResourceKey<LootTable> SUPPLY_CACHE_ADVANCED = ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath("grunclevillagerai", "chests/finestfood_supply_cache_advanced"));

        @Override
        public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> out) {
            // Each of the two rolls picks one of four entries with equal default weight, so each
            // entry has a 1 in 4 chance per roll. The same entry can be picked twice, for example
            // 2 stews or 6 carrots.
            LootTable.Builder commonBuilder = LootTable.lootTable()
                    .withPool(LootPool.lootPool()
                            .setRolls(ConstantValue.exactly(2.0F))
                            .add(LootItem.lootTableItem(FinestFoodRegistry.MIXED_STEW_ITEM.get())
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F))))
                            .add(LootItem.lootTableItem(Items.CARROT)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(3.0F))))
                            .add(LootItem.lootTableItem(Items.POTATO)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(3.0F))))
                            .add(LootItem.lootTableItem(Items.WHEAT)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(4.0F))))
                    );
            out.accept(SUPPLY_CACHE_COMMON, commonBuilder);

            // Same two-roll shape as the common table, but with higher-value foods and two stews
            // per pick.
            LootTable.Builder advancedBuilder = LootTable.lootTable()
                    .withPool(LootPool.lootPool()
                            .setRolls(ConstantValue.exactly(2.0F))
                            .add(LootItem.lootTableItem(FinestFoodRegistry.MIXED_STEW_ITEM.get())
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(2.0F))))
                            .add(LootItem.lootTableItem(Items.GOLDEN_CARROT)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(2.0F))))
                            .add(LootItem.lootTableItem(Items.COOKED_BEEF)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(3.0F))))
                            .add(LootItem.lootTableItem(Items.HONEY_BOTTLE)
                                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(2.0F))))
                    );
            out.accept(SUPPLY_CACHE_ADVANCED, advancedBuilder);
        }
    }

    private static final class FinestFoodLootModifierProvider extends GlobalLootModifierProvider {
        private FinestFoodLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
            super(output, lookupProvider, "grunclevillagerai");
        }

        @Override
        protected void start() {
            // The id names the generated modifier file and must be unique among the calls. The
            // chance is per chest, so about 34% of plains house chests gain two extra rolls from
            // the common cache.
            addSupplyCacheModifier("inject_supply_cache_village_plains_house", "minecraft:chests/village/village_plains_house", FinestFoodChestLoot.SUPPLY_CACHE_COMMON, 0.34F);
            addSupplyCacheModifier("inject_supply_cache_village_taiga_house", "minecraft:chests/village/village_taiga_house", FinestFoodChestLoot.SUPPLY_CACHE_COMMON, 0.32F);
            addSupplyCacheModifier("inject_supply_cache_village_savanna_house", "minecraft:chests/village/village_savanna_house", FinestFoodChestLoot.SUPPLY_CACHE_COMMON, 0.30F);
            addSupplyCacheModifier("inject_supply_cache_village_snowy_house", "minecraft:chests/village/village_snowy_house", FinestFoodChestLoot.SUPPLY_CACHE_COMMON, 0.28F);
            addSupplyCacheModifier("inject_supply_cache_shipwreck_supply", "minecraft:chests/shipwreck_supply", FinestFoodChestLoot.SUPPLY_CACHE_COMMON, 0.20F);
            // Desert pyramids and mineshafts use the advanced cache at lower chances, 12% and 16%
            // here.
            addSupplyCacheModifier("inject_supply_cache_desert_pyramid", "minecraft:chests/desert_pyramid", FinestFoodChestLoot.SUPPLY_CACHE_ADVANCED, 0.12F);
            addSupplyCacheModifier("inject_supply_cache_abandoned_mineshaft", "minecraft:chests/abandoned_mineshaft", FinestFoodChestLoot.SUPPLY_CACHE_ADVANCED, 0.16F);
        }

        private void addSupplyCacheModifier(String id, String targetLootTable, ResourceKey<LootTable> supplyTable, float chance) {
            // A global loot modifier applies only when all its conditions pass: the loot being
            // generated must come from the target table, and a random draw below the chance must
            // succeed.
            LootItemCondition[] conditions = new LootItemCondition[]{
                    LootTableIdCondition.builder(Identifier.parse(targetLootTable)).build(),
                    LootItemRandomChanceCondition.randomChance(chance).build()
            };
            // When both conditions hold, the modifier rolls the supply table and adds its items to
            // the chest's normal loot.
            this.add(id, new AddTableLootModifier(conditions, supplyTable));
        }
    }
}
