// Stand-in for Minecraft's ServerLevelAccessor (host): what spawn rules may read of a server level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface ServerLevelAccessor {
    BlockState getBlockState(BlockPos pos);
}
