// Stand-in for Minecraft's ChestBlock (host): a facing chest holding a ChestBlockEntity.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.Property;

public class ChestBlock extends BaseEntityBlock {
    public static final Property<Direction> FACING = new Property<>("facing");

    public ChestBlock(Properties properties) {
        super(properties);
        // Only facing is set; the game's chest state also carries its type and waterlogged
        // properties.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(ChestBlock::new);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
