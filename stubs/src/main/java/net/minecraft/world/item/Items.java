// Stand-in for Minecraft's Items (host): the vanilla items this mod reads or moves.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item CARROT = register("carrot", 64);
    public static final Item BEETROOT = register("beetroot", 64);
    public static final Item PUMPKIN = register("pumpkin", 64);
    public static final Item POTATO = register("potato", 64);
    public static final Item BAKED_POTATO = register("baked_potato", 64);
    public static final Item WHEAT = register("wheat", 64);
    public static final Item WHEAT_SEEDS = register("wheat_seeds", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item SUGAR_CANE = register("sugar_cane", 64);
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", 64);
    public static final Item RED_MUSHROOM = register("red_mushroom", 64);
    public static final Item NETHER_WART = register("nether_wart", 64);
    public static final Item SWEET_BERRIES = register("sweet_berries", 64);
    public static final Item GLOW_BERRIES = register("glow_berries", 64);
    public static final Item APPLE = register("apple", 64);
    public static final Item MELON_SLICE = register("melon_slice", 64);
    public static final Item CHORUS_FRUIT = register("chorus_fruit", 64);
    public static final Item DRIED_KELP = register("dried_kelp", 64);
    public static final Item KELP = register("kelp", 64);
    public static final Item SEAGRASS = register("seagrass", 64);
    /**
     * Stacks to 64 in this stub; the game stacks eggs to 16.
     */
    public static final Item EGG = register("egg", 64);
    public static final Item BOOK = register("book", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item RAW_IRON = register("raw_iron", 64);
    public static final Item RAW_COPPER = register("raw_copper", 64);
    public static final Item RAW_GOLD = register("raw_gold", 64);
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DEEPSLATE = register("deepslate", 64);
    public static final Item STONE_BRICKS = register("stone_bricks", 64);
    public static final Item BRICKS = register("bricks", 64);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item BIRCH_SAPLING = register("birch_sapling", 64);
    public static final Item SPRUCE_SAPLING = register("spruce_sapling", 64);
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", 64);
    public static final Item BONE_MEAL = register("bone_meal", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item BIRCH_LOG = register("birch_log", 64);
    public static final Item SPRUCE_LOG = register("spruce_log", 64);
    public static final Item JUNGLE_LOG = register("jungle_log", 64);
    public static final Item DARK_OAK_LOG = register("dark_oak_log", 64);
    public static final Item ACACIA_LOG = register("acacia_log", 64);
    public static final Item MANGROVE_LOG = register("mangrove_log", 64);
    public static final Item CHERRY_LOG = register("cherry_log", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item BIRCH_PLANKS = register("birch_planks", 64);
    public static final Item SPRUCE_PLANKS = register("spruce_planks", 64);
    public static final Item JUNGLE_PLANKS = register("jungle_planks", 64);
    public static final Item DARK_OAK_PLANKS = register("dark_oak_planks", 64);
    public static final Item ACACIA_PLANKS = register("acacia_planks", 64);
    public static final Item MANGROVE_PLANKS = register("mangrove_planks", 64);
    public static final Item CHERRY_PLANKS = register("cherry_planks", 64);
    public static final Item BAMBOO_PLANKS = register("bamboo_planks", 64);
    public static final Item BEEF = register("beef", 64);
    public static final Item CHICKEN = register("chicken", 64);
    public static final Item COOKED_BEEF = register("cooked_beef", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item EMERALD = register("emerald", 64);
    /**
     * Stacks to 64 in this stub; the game's bundle stacks to 1.
     */
    public static final Item BUNDLE = register("bundle", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item BARREL = register("barrel", 64);
    public static final Item ENDER_CHEST = register("ender_chest", 64);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item CAULDRON = register("cauldron", 64);
    public static final Item FURNACE = register("furnace", 64);
    public static final Item GOLDEN_CARROT = register("golden_carrot", 64);
    /**
     * Stacks to 64 in this stub; the game stacks honey bottles to 16.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", 64);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item STONE_PICKAXE = register("stone_pickaxe", 1);
    public static final Item IRON_AXE = register("iron_axe", 1);
    public static final Item STONE_AXE = register("stone_axe", 1);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item SHIELD = register("shield", 1);

    private Items() {
    }

    private static Item register(String name, int maxStackSize) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id,
                new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(maxStackSize)));
    }
}
