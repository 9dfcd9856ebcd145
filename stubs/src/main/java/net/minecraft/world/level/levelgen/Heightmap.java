// Stand-in for Minecraft's Heightmap (host).
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES;

        public boolean isOpaque(BlockState state) {
            // Fluids are ignored here; Minecraft also counts non-empty fluid states as blocking.
            return state.blocksMotion() && !state.is(BlockTags.LEAVES);
        }
    }
}
