// Stand-in for Minecraft's BlockBehaviour (host): block settings and the overridable use/render hooks.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.of(json -> factory.apply(Properties.of()));
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean replaceable;
        boolean collision = true;

        public static Properties of() {
            return new Properties();
        }

        /**
         * Only the replaceable and collision flags carry over in this stub; Minecraft's ofFullCopy
         * also copies the other settings, such as strength, sound and map colour.
         */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.replaceable = block.properties.replaceable;
            copy.collision = block.properties.collision;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties noCollision() {
            this.collision = false;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean hasCollision() {
            return collision;
        }
    }
}
