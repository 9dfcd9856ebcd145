// Stand-in for Minecraft's FriendlyByteBuf (host): a queue of written values read back in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final Deque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        values.addLast(pos.immutable());
        return this;
    }

    public BlockPos readBlockPos() {
        return (BlockPos) values.removeFirst();
    }
}
