// Stand-in for Minecraft's LadderBlock (host).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.Property;

public class LadderBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    public LadderBlock(Properties properties) {
        super(properties);
        // The game's ladder also carries a waterlogged property.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }
}
