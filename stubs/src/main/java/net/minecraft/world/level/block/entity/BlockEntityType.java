// Stand-in for Minecraft's BlockEntityType (host): a registry entry only; a block's own newBlockEntity makes its block entity.
// Like the game's, it does not override toString().
package net.minecraft.world.level.block.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.withDefaultNamespace("chest"), new BlockEntityType<>(ChestBlockEntity::new, Blocks.CHEST));

    /**
     * Drops both arguments, which the game keeps.
     */
    public BlockEntityType(BiFunction<BlockPos, BlockState, ? extends T> factory, Block... validBlocks) {
    }
}
