// Stand-in for Minecraft's Blocks (host): the vanilla blocks this mod reads, places or breaks.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(props("air").replaceable().noCollision()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props("grass_block")), BlockTags.ANIMALS_SPAWNABLE_ON);
    /**
     * Gets no tag here, though the game puts stone and the ores below in its pickaxe-mineable tag.
     */
    public static final Block STONE = register("stone", new Block(props("stone")));
    public static final Block DIRT = register("dirt", new Block(props("dirt")));
    public static final Block FARMLAND = register("farmland", new Block(props("farmland")));
    public static final Block BEDROCK = register("bedrock", new Block(props("bedrock")));
    public static final Block DEEPSLATE = register("deepslate", new Block(props("deepslate")));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(props("cobbled_deepslate")));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(props("deepslate_bricks")));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(props("deepslate_tiles")));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(props("stone_bricks")));
    public static final Block TINTED_GLASS = register("tinted_glass", new Block(props("tinted_glass")));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(props("crying_obsidian")));
    /**
     * Untagged here, though the game lists the crafting table and barrel in its axe-mineable tag.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(props("crafting_table")));
    public static final Block BARREL = register("barrel", new Block(props("barrel")));
    public static final Block COAL_ORE = register("coal_ore", new Block(props("coal_ore")));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(props("deepslate_coal_ore")));
    public static final Block IRON_ORE = register("iron_ore", new Block(props("iron_ore")));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(props("deepslate_iron_ore")));
    public static final Block COPPER_ORE = register("copper_ore", new Block(props("copper_ore")));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(props("deepslate_copper_ore")));
    public static final Block GOLD_ORE = register("gold_ore", new Block(props("gold_ore")));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(props("deepslate_gold_ore")));
    /**
     * Only the axe tag is given here; the game also puts logs in its log and burnable-log tags.
     */
    public static final Block OAK_LOG = register("oak_log", new Block(props("oak_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block BIRCH_LOG = register("birch_log", new Block(props("birch_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(props("spruce_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block JUNGLE_LOG = register("jungle_log", new Block(props("jungle_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(props("dark_oak_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block ACACIA_LOG = register("acacia_log", new Block(props("acacia_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block MANGROVE_LOG = register("mangrove_log", new Block(props("mangrove_log")), BlockTags.MINEABLE_WITH_AXE);
    public static final Block CHERRY_LOG = register("cherry_log", new Block(props("cherry_log")), BlockTags.MINEABLE_WITH_AXE);
    /**
     * Only the leaves tag is given here; the game also makes leaves hoe-mineable.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(props("oak_leaves")), BlockTags.LEAVES);
    public static final Block BIRCH_LEAVES = register("birch_leaves", new Block(props("birch_leaves")), BlockTags.LEAVES);
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new Block(props("spruce_leaves")), BlockTags.LEAVES);
    public static final Block WHEAT = register("wheat", new CropBlock(props("wheat").noCollision()));
    public static final Block POTATOES = register("potatoes", new CropBlock(props("potatoes").noCollision()));
    public static final Block CARROTS = register("carrots", new CropBlock(props("carrots").noCollision()));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(props("beetroots").noCollision()));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(props("oak_sapling").noCollision()));
    public static final Block BIRCH_SAPLING = register("birch_sapling", new Block(props("birch_sapling").noCollision()));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new Block(props("spruce_sapling").noCollision()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(props("short_grass").replaceable().noCollision()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(props("tall_grass").replaceable().noCollision()));
    /**
     * Built without collision here; the game's ladder has a collision shape.
     */
    public static final Block LADDER = register("ladder", new LadderBlock(props("ladder").noCollision()));
    public static final Block CHEST = register("chest", new ChestBlock(props("chest")), BlockTags.MINEABLE_WITH_AXE);

    private Blocks() {
    }

    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        block.tags.addAll(List.of(tags));
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
