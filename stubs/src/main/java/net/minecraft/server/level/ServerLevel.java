// Stand-in for Minecraft's ServerLevel (host): a tick runs each entity's tick(), each block entity's ticker,
// the far-away despawn check and menu data broadcasts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final double DESPAWN_DISTANCE_SQR = 128.0 * 128.0;
    private final long seed;

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, seed);
        this.seed = seed;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public long getSeed() {
        return seed;
    }

    public List<ServerPlayer> players() {
        return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getType() == type && !entity.isRemoved()) {
                @SuppressWarnings("unchecked") T typed = (T) entity;
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public void tick() {
        dayTime++;
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
            if (entity instanceof Mob mob) {
                // Only the far despawn beyond 128 blocks is done here; Minecraft also discards
                // idle mobs past a nearer distance at random, and skips persistent mobs, neither
                // of which happens here.
                players().stream().mapToDouble(mob::distanceToSqr).min().ifPresent(distance -> {
                    if (distance > DESPAWN_DISTANCE_SQR && mob.removeWhenFarAway(distance)) {
                        mob.discard();
                    }
                });
            }
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity blockEntity : List.copyOf(blockEntities().values())) {
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof BaseEntityBlock block && getBlockEntity(pos) == blockEntity) {
                tickBlockEntity(block, state, blockEntity.getType(), blockEntity);
            }
        }
        for (ServerPlayer player : players()) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BaseEntityBlock block, BlockState state, BlockEntityType<T> type, BlockEntity blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, (T) blockEntity);
        }
    }
}
