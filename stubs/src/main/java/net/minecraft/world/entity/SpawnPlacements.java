// Stand-in for Minecraft's SpawnPlacements (host): the spawn rule registered for each entity type;
// types without one use the default mob rules.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    private SpawnPlacements() {
    }

    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
                                                   SpawnPredicate<T> predicate) {
        // A second registration silently replaces the first, where the game throws on a duplicate.
        DATA.put(type, new Data(placement, heightmap, predicate));
    }

    public static boolean isRegistered(EntityType<?> type) {
        return DATA.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                                             BlockPos pos, RandomSource random) {
        // An unregistered type falls back to the default mob rules; the game lets it spawn.
        Data data = DATA.get(type);
        return data == null
                ? Mob.checkMobSpawnRules((EntityType<? extends Mob>) type, level, reason, pos, random)
                : ((SpawnPredicate<T>) data.predicate).test(type, level, reason, pos, random);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    private record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
    }
}
