// Stand-in for Minecraft's Level (host): set blocks kept in a map over a flat default terrain
// (bedrock at the bottom, stone, three dirt, grass at y=63), block entities and entities; chunks are always loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int SURFACE_Y = 63;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType = new DimensionType(-64, 384);
    private final RandomSource random;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private int highestSetY = SURFACE_Y;
    protected long dayTime;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) {
            return set;
        }
        int y = pos.getY();
        if (y > SURFACE_Y || y < dimensionType.minY()) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == dimensionType.minY()) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return (y == SURFACE_Y ? Blocks.GRASS_BLOCK : y >= SURFACE_Y - 3 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    /**
     * Ignores the flags and the world's height range and always returns true; the game returns
     * false when nothing changes or the position is outside the world.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = blocks.put(key, state);
        highestSetY = Math.max(highestSetY, key.getY());
        if (old == null || old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof BaseEntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
                blockEntity.setLevel(this);
                blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    /**
     * Drops one stack of the block's own item instead of running its loot table as the game does,
     * and ignores the breaker.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (dropBlock && state.getBlock().asItem() != net.minecraft.world.item.Items.AIR) {
            addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                    new ItemStack(state.getBlock())));
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = highestSetY; y >= dimensionType.minY(); y--) {
            if (type.isOpaque(getBlockState(new BlockPos(pos.getX(), y, pos.getZ())))) {
                return new BlockPos(pos.getX(), y + 1, pos.getZ());
            }
        }
        return new BlockPos(pos.getX(), dimensionType.minY(), pos.getZ());
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * Makes a new instance on each call, where the game keeps one per level.
     */
    public DamageSources damageSources() {
        return new DamageSources();
    }

    /**
     * Only records the explosion; unlike the game, it breaks no blocks and hurts no entities.
     */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        explosions.add(new Explosion(source, new Vec3(x, y, z), radius, interaction));
    }

    public List<Explosion> explosions() {
        return explosions;
    }

    // No weather here: it never rains.
    public boolean isRaining() {
        return false;
    }

    public long getDayTime() {
        return dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public enum ExplosionInteraction {
        MOB
    }

    public record Explosion(Entity source, Vec3 center, float radius, ExplosionInteraction interaction) {
    }
}
