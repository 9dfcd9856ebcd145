// Stand-in for Minecraft's Mob (host): goals, navigation, a target and the despawn and spawn-rule hooks.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    /**
     * Goals added to either selector are dropped by the stub GoalSelector and never run, where the
     * game runs them each server tick.
     */
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return new AttributeSupplier.Builder()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    // Natural spawns need solid ground below the spawn position.
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level,
                                             EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return reason == EntitySpawnReason.SPAWNER || level.getBlockState(pos.below()).blocksMotion();
    }

    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        navigation.tick();
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public boolean removeWhenFarAway(double distanceSquared) {
        return true;
    }

    // A mob can hold any item unless it says otherwise.
    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        return true;
    }
}
