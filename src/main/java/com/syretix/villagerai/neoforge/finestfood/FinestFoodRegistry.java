/*
 * Registers the mod's kitchen station blocks, their block items, one shared block entity type, a
 * station menu type and a single dish serving item through deferred registers, and links them to
 * the cooking feature pack. register must be called with the mod event bus before the registry
 * events fire; it also hooks creative-tab filling and tooltip events. At runtime,
 * stationBindingFor maps a placed block to a station and process, and ingredientFromItem turns
 * item stacks into cooking ids. dishStack and readDishPayload move a dish definition into and out
 * of an item's custom data.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.StationProcessType;
import com.syretix.finestfood.content.BaselineHarvestFeaturePack;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FinestFoodRegistry {
    /**
     * Each key's path equals the name later passed to register, so the id set on the block or item
     * properties matches the holder's registry id. A station's block and item share one path, but
     * in separate registries.
     */
    private static final ResourceKey<Block> TEST_KITCHEN_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_test_kitchen"));
    private static final ResourceKey<Item> TEST_KITCHEN_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_test_kitchen"));
    private static final ResourceKey<Item> MIXED_STEW_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "mixed_stew_serving"));
    private static final ResourceKey<Block> POT_STATION_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_pot_station"));
    private static final ResourceKey<Block> CUTTING_STATION_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_cutting_station"));
    private static final ResourceKey<Block> SKILLET_STATION_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_skillet_station"));
    private static final ResourceKey<Block> OVEN_STATION_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_oven_station"));
    private static final ResourceKey<Block> FERMENT_STATION_BLOCK_KEY = ResourceKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_ferment_station"));
    private static final ResourceKey<Item> POT_STATION_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_pot_station"));
    private static final ResourceKey<Item> CUTTING_STATION_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_cutting_station"));
    private static final ResourceKey<Item> SKILLET_STATION_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_skillet_station"));
    private static final ResourceKey<Item> OVEN_STATION_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_oven_station"));
    private static final ResourceKey<Item> FERMENT_STATION_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "finestfood_ferment_station"));

    /**
     * All four deferred registers use the same namespace as the keys above, and nothing in them is
     * registered until register(IEventBus) attaches them to the mod bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "grunclevillagerai");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "grunclevillagerai");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "grunclevillagerai");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "grunclevillagerai");

    /**
     * The menu type comes from the NeoForge extension factory, whose constructor reference also
     * receives the extra buffer data sent when the menu is opened.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FinestFoodStationMenu>> STATION_MENU =
            MENUS.register("finestfood_station", () -> IMenuTypeExtension.create(FinestFoodStationMenu::new));

    /**
     * All six station blocks are the same class with crafting-table properties, so only the holder
     * identity tells them apart; stationBindingFor relies on that identity.
     */
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> TEST_KITCHEN_BLOCK = BLOCKS.register(
            "finestfood_test_kitchen",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(TEST_KITCHEN_BLOCK_KEY)));
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> POT_STATION_BLOCK = BLOCKS.register(
            "finestfood_pot_station",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(POT_STATION_BLOCK_KEY)));
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> CUTTING_STATION_BLOCK = BLOCKS.register(
            "finestfood_cutting_station",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(CUTTING_STATION_BLOCK_KEY)));
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> SKILLET_STATION_BLOCK = BLOCKS.register(
            "finestfood_skillet_station",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(SKILLET_STATION_BLOCK_KEY)));
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> OVEN_STATION_BLOCK = BLOCKS.register(
            "finestfood_oven_station",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(OVEN_STATION_BLOCK_KEY)));
    public static final DeferredHolder<Block, FinestFoodTestKitchenBlock> FERMENT_STATION_BLOCK = BLOCKS.register(
            "finestfood_ferment_station",
            () -> new FinestFoodTestKitchenBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                    .setId(FERMENT_STATION_BLOCK_KEY)));

    /**
     * Each item supplier calls get() on its block holder, so it depends on the block registry
     * having been filled before item registration runs.
     */
    public static final DeferredHolder<Item, Item> TEST_KITCHEN_ITEM = ITEMS.register(
            "finestfood_test_kitchen",
            () -> new BlockItem(TEST_KITCHEN_BLOCK.get(), new Item.Properties()
                    .setId(TEST_KITCHEN_ITEM_KEY)));
    public static final DeferredHolder<Item, Item> POT_STATION_ITEM = ITEMS.register(
            "finestfood_pot_station",
            () -> new BlockItem(POT_STATION_BLOCK.get(), new Item.Properties()
                    .setId(POT_STATION_ITEM_KEY)));
    public static final DeferredHolder<Item, Item> CUTTING_STATION_ITEM = ITEMS.register(
            "finestfood_cutting_station",
            () -> new BlockItem(CUTTING_STATION_BLOCK.get(), new Item.Properties()
                    .setId(CUTTING_STATION_ITEM_KEY)));
    public static final DeferredHolder<Item, Item> SKILLET_STATION_ITEM = ITEMS.register(
            "finestfood_skillet_station",
            () -> new BlockItem(SKILLET_STATION_BLOCK.get(), new Item.Properties()
                    .setId(SKILLET_STATION_ITEM_KEY)));
    public static final DeferredHolder<Item, Item> OVEN_STATION_ITEM = ITEMS.register(
            "finestfood_oven_station",
            () -> new BlockItem(OVEN_STATION_BLOCK.get(), new Item.Properties()
                    .setId(OVEN_STATION_ITEM_KEY)));
    public static final DeferredHolder<Item, Item> FERMENT_STATION_ITEM = ITEMS.register(
            "finestfood_ferment_station",
            () -> new BlockItem(FERMENT_STATION_BLOCK.get(), new Item.Properties()
                    .setId(FERMENT_STATION_ITEM_KEY)));
    /**
     * The one item used for every cooked dish: up to 16 per stack, 4 nutrition, a 0.6 saturation
     * modifier, and edible even when the player is not hungry. Which dish a stack holds lives only
     * in its custom data.
     */
    public static final DeferredHolder<Item, Item> MIXED_STEW_ITEM = ITEMS.register(
            "mixed_stew_serving",
            () -> new FinestFoodDishServingItem(new Item.Properties()
                    .setId(MIXED_STEW_ITEM_KEY)
                    .stacksTo(16)
                    .food(new FoodProperties.Builder()
                            .nutrition(4)
                            .saturationModifier(0.6F)
                            .alwaysEdible()
                            .build())));

    /**
     * One block entity type serves all six station blocks, so each of them creates a
     * FinestFoodTestKitchenBlockEntity. A new station block must also be listed here to get that
     * block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FinestFoodTestKitchenBlockEntity>> TEST_KITCHEN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("finestfood_test_kitchen", () -> new BlockEntityType<>(
                    FinestFoodTestKitchenBlockEntity::new,
                    TEST_KITCHEN_BLOCK.get(),
                    POT_STATION_BLOCK.get(),
                    CUTTING_STATION_BLOCK.get(),
                    SKILLET_STATION_BLOCK.get(),
                    OVEN_STATION_BLOCK.get(),
                    FERMENT_STATION_BLOCK.get()));

    private FinestFoodRegistry() {
    }

    /**
     * Must run while the mod is being constructed, before the registry events fire. The
     * creative-tab listener goes on the mod bus, while the tooltip handlers go on the global game
     * bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(FinestFoodRegistry::onBuildCreativeTab);
        NeoForge.EVENT_BUS.register(new FinestFoodTooltipEvents());
    }

    private static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Both tabs receive the same seven items, so each one shows up once under functional
        // blocks and once under food and drinks; every other tab is left untouched.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS
                || event.getTabKey() == CreativeModeTabs.FOOD_AND_DRINKS) {
            event.accept(TEST_KITCHEN_ITEM.get());
            event.accept(POT_STATION_ITEM.get());
            event.accept(CUTTING_STATION_ITEM.get());
            event.accept(SKILLET_STATION_ITEM.get());
            event.accept(OVEN_STATION_ITEM.get());
            event.accept(FERMENT_STATION_ITEM.get());
            event.accept(MIXED_STEW_ITEM.get());
        }
    }

    /**
     * Compares by holder identity, in order. Cutting, skillet, oven and ferment blocks get their
     * own station and process; every other block, the pot station and test kitchen included, falls
     * through to the cooking pot with POT. For example a skillet station block yields (SKILLET,
     * SKILLET), while a dirt block yields (COOKING_POT, POT).
     */
    public static StationBinding stationBindingFor(Block block) {
        if (block == CUTTING_STATION_BLOCK.get()) {
            return new StationBinding(BaselineHarvestFeaturePack.CUTTING_BOARD, StationProcessType.CUTTING);
        }
        if (block == SKILLET_STATION_BLOCK.get()) {
            return new StationBinding(BaselineHarvestFeaturePack.SKILLET, StationProcessType.SKILLET);
        }
        if (block == OVEN_STATION_BLOCK.get()) {
            return new StationBinding(BaselineHarvestFeaturePack.OVEN, StationProcessType.BAKE);
        }
        if (block == FERMENT_STATION_BLOCK.get()) {
            return new StationBinding(BaselineHarvestFeaturePack.FERMENTING_BARREL, StationProcessType.FERMENT);
        }
        return new StationBinding(BaselineHarvestFeaturePack.COOKING_POT, StationProcessType.POT);
    }

    // Vanilla items stand in for the feature pack's ingredients; anything else maps to its own registry id.
    public static Optional<CookingId> ingredientFromItem(ItemStack stack) {
        // An empty stack has no ingredient, and this is checked before any item test.
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        // Checks run top to bottom and the first match wins; for instance a carrot stack becomes
        // TOMATO and an egg becomes CHEESE.
        if (stack.is(Items.CARROT) || stack.is(Items.BEETROOT) || stack.is(Items.PUMPKIN)) {
            return Optional.of(BaselineHarvestFeaturePack.TOMATO);
        }
        if (stack.is(Items.POTATO) || stack.is(Items.BAKED_POTATO)) {
            return Optional.of(BaselineHarvestFeaturePack.ONION);
        }
        if (stack.is(Items.WHEAT) || stack.is(Items.WHEAT_SEEDS)) {
            return Optional.of(BaselineHarvestFeaturePack.RICE);
        }
        if (stack.is(Items.BREAD) || stack.is(Items.SUGAR_CANE)) {
            return Optional.of(BaselineHarvestFeaturePack.NOODLES);
        }
        if (stack.is(Items.BROWN_MUSHROOM) || stack.is(Items.RED_MUSHROOM) || stack.is(Items.NETHER_WART)) {
            return Optional.of(BaselineHarvestFeaturePack.MUSHROOM);
        }
        if (stack.is(Items.SWEET_BERRIES) || stack.is(Items.GLOW_BERRIES) || stack.is(Items.APPLE)
                || stack.is(Items.MELON_SLICE) || stack.is(Items.CHORUS_FRUIT)) {
            return Optional.of(BaselineHarvestFeaturePack.BERRIES);
        }
        if (stack.is(Items.DRIED_KELP) || stack.is(Items.KELP) || stack.is(Items.SEAGRASS)) {
            return Optional.of(BaselineHarvestFeaturePack.HERBS);
        }
        if (stack.is(Items.EGG)) {
            return Optional.of(BaselineHarvestFeaturePack.CHEESE);
        }
        // An unmapped item falls back to its own registry id split into namespace and path; a
        // diamond, for example, becomes the cooking id minecraft:diamond.
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Without a registry key the item cannot be named, so no ingredient is reported.
        if (itemId == null) {
            return Optional.empty();
        }
        return Optional.of(CookingId.of(itemId.getNamespace(), itemId.getPath()));
    }

    /**
     * Every dish uses the mixed stew item, with the dish definition written into the stack's
     * custom data, so stacks of two different dishes differ only by that payload.
     */
    public static ItemStack dishStack(DishDefinition dish) {
        ItemStack stack = new ItemStack(MIXED_STEW_ITEM.get());
        writeDishPayload(stack, dish);
        return stack;
    }

    /**
     * Setting the component replaces any custom data the stack already had with a fresh tag that
     * holds only the dish payload.
     */
    private static void writeDishPayload(ItemStack stack, DishDefinition dish) {
        CompoundTag tag = new CompoundTag();
        FinestFoodDishPayloadCodec.write(tag, dish);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * A stack with no custom data yields empty; otherwise the result is whatever
     * FinestFoodDishPayloadCodec.read returns for that tag, which may itself be empty.
     */
    public static Optional<FinestFoodDishPayloadCodec.DishPayload> readDishPayload(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return Optional.empty();
        }
        return FinestFoodDishPayloadCodec.read(data.copyTag());
    }

    /**
     * A shortcut for callers that need only the dish id; it is empty whenever readDishPayload is
     * empty.
     */
    public static Optional<CookingId> readDishId(ItemStack stack) {
        return readDishPayload(stack).map(FinestFoodDishPayloadCodec.DishPayload::dishId);
    }

    /**
     * Pairs a station's cooking id with the process type it runs; stationBindingFor creates these.
     */
    public record StationBinding(CookingId stationId, StationProcessType processType) {
    }
}
