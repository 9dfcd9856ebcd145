/*
 * Defines a pathfinding mob that swims, strolls, looks at players and melee-attacks monsters it
 * targets. It carries a skin id and gender that are synced to clients, and a home position that is
 * only saved to disk. Natural and chunk-generation spawns are limited by nearby station blocks and
 * by how many pleebs are already around. A single static hook, installed with setServerTickHook,
 * runs on the server every fifth tick for each pleeb, which lets outside code drive their
 * behaviour. Skin and gender use the empty string for unset, and home uses an Integer.MIN_VALUE
 * sentinel in all three coordinates.
 */
package com.syretix.villagerai.neoforge.entity;

import com.syretix.villagerai.neoforge.PleebRegistry;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class PleebEntity extends PathfinderMob {
    // Stores the assigned Pleeb skin id
    private static final EntityDataAccessor<String> DATA_SKIN_ID =
            SynchedEntityData.defineId(PleebEntity.class, EntityDataSerializers.STRING);
    /**
     * Gender is synced and persisted the same way as the skin id, with the empty string meaning
     * unset.
     */
    private static final EntityDataAccessor<String> DATA_GENDER =
            SynchedEntityData.defineId(PleebEntity.class, EntityDataSerializers.STRING);

    /**
     * These keys are written in addAdditionalSaveData and read back with defaults in
     * readAdditionalSaveData, so renaming one loses that value for existing saves.
     */
    private static final String NBT_SKIN_ID = "PleebSkinId";
    private static final String NBT_GENDER  = "PleebGender";
    private static final String NBT_HOME_X  = "PleebHomeX";
    private static final String NBT_HOME_Y  = "PleebHomeY";
    private static final String NBT_HOME_Z  = "PleebHomeZ";
    /**
     * hasHomePos checks only homeX, so the three coordinates must always be set and cleared
     * together.
     */
    private static final int NO_HOME = Integer.MIN_VALUE;
    private int homeX = NO_HOME;
    private int homeY = NO_HOME;
    private int homeZ = NO_HOME;

    /**
     * Static, so one hook is shared by every pleeb in every level; the default does nothing.
     */
    private static Consumer<PleebEntity> serverTickHook = pleeb -> {};

    public PleebEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN_ID, "");  // empty string = unassigned
        builder.define(DATA_GENDER, "");
    }

    /**
     * Builds the base attributes for pleebs.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    /**
     * Custom spawn rules for natural and chunk-generation spawns: only away from stations
     * (16 blocks) and where few pleebs are nearby. Other spawn reasons use the default mob rules.
     */
    public static boolean checkSpawnRules(
            EntityType<? extends Mob> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Any reason other than natural or chunk-generation spawning skips the station and crowd
        // checks and uses only the standard mob rules.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return Mob.checkMobSpawnRules(type, level, reason, pos, random);
        }
        // Must stand on animal-spawnable ground
        if (!level.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON)) return false;
        // Must not be near stations (16 block radius)
        for (int dx = -16; dx <= 16; dx += 8)
            for (int dz = -16; dz <= 16; dz += 8)
                for (int dy = -3; dy <= 3; dy += 3) {
                    // Samples a grid rather than every block: dx and dz take the values -16, -8,
                    // 0, 8 and 16, and dy takes -3, 0 and 3, so 5×5×3 = 75 positions are checked.
                    BlockState s = level.getBlockState(pos.offset(dx, dy, dz));
                    if (s.is(Blocks.CHEST) || s.is(Blocks.CRAFTING_TABLE)
                            || s.is(BlockTags.BEDS) || s.is(Blocks.BARREL))
                        return false;
                }
        // Skip if too many pleebs nearby (12 in 160 block radius)
        if (level instanceof Level realLevel) {
            // The box starts as the single block at pos and is inflated by 160 on every side, so
            // it is a cube 321 blocks wide. With 12 pleebs inside, the spawn is refused; with 11,
            // it goes on to the default rules. The count is skipped when the accessor is not a
            // Level.
            int nearby = realLevel.getEntitiesOfClass(PleebEntity.class,
                    new AABB(pos).inflate(160.0)).size();
            if (nearby >= 12) return false;
        }
        return Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete, so floating in water takes precedence over
        // fighting, strolling and looking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Speed multiplier 1.2; true keeps chasing the target even after it is out of sight.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // The target selector picks the nearest visible monster, and MeleeAttackGoal then attacks
        // that target.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // Run the server tick hook every 5 ticks
        if (!this.level().isClientSide() && this.tickCount % 5 == 0) {
            // tickCount belongs to each entity, so pleebs fire on different game ticks; at 20
            // ticks per second, each one runs the hook 4 times a second.
            serverTickHook.accept(this);
        }
    }

    /**
     * Sets the server-side tick hook; null resets it to a no-op.
     */
    public static void setServerTickHook(Consumer<PleebEntity> hook) {
        // Passing null restores the default no-op instead of storing null, so tick never has to
        // check for it.
        serverTickHook = (hook != null) ? hook : (pleeb -> {});
    }

    /**
     * Minecraft despawn hook — pleebs never despawn.
     */
    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    /**
     * Block pleebs from picking up pleeb eggs.
     * Weapons, tools, armor and food are always wanted; anything else uses the default rule.
     */
    @Override
    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        // Pleebs NEVER pick up pleeb eggs
        if (stack.is(PleebRegistry.PLEEB_EGG_ITEM.get())) return false;
        // Always pick up things pleebs can use
        String id = stack.getItem().toString();
        // Matching is by substring of the item's string form, so one word covers many items; for
        // example, anything containing "axe" already includes pickaxes.
        if (id.contains("sword") || id.contains("axe") || id.contains("pickaxe")
                || id.contains("hoe") || id.contains("shovel") || id.contains("bow")
                || id.contains("helmet") || id.contains("chestplate") || id.contains("leggings")
                || id.contains("boots") || id.contains("shield") || id.contains("bread")
                || id.contains("apple") || id.contains("cooked") || id.contains("food")) {
            return true;
        }
        // Anything not matched above falls back to the standard mob pick-up rule.
        return super.wantsToPickUp(level, stack);
    }

    /** True if this pleeb has an established home. */
    public boolean hasHomePos() { return homeX != NO_HOME; }

    public BlockPos getHomePos() {
        // Returns null when no home is set, so callers must check for null or call hasHomePos
        // first.
        return hasHomePos() ? new BlockPos(homeX, homeY, homeZ) : null;
    }

    /** Sets this pleeb's home — persists to save data. */
    public void setHomePos(BlockPos pos) {
        // Dereferences pos straight away, so it must not be null. Home lives only in these fields
        // and is not synced to clients.
        homeX = pos.getX();
        homeY = pos.getY();
        homeZ = pos.getZ();
    }

    public String getAssignedSkinId() {
        return this.entityData.get(DATA_SKIN_ID);
    }

    public String getGender() {
        return this.entityData.get(DATA_GENDER);
    }

    public void setAssignedSkinId(String id) {
        // Null is stored as "", so hasSkinAssigned reports false afterwards.
        this.entityData.set(DATA_SKIN_ID, id == null ? "" : id);
    }

    public void setGender(String gender) {
        this.entityData.set(DATA_GENDER, gender == null ? "" : gender);
    }

    public boolean hasSkinAssigned() {
        return !getAssignedSkinId().isEmpty();
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Skin and gender are always written, even when empty.
        output.putString(NBT_SKIN_ID, getAssignedSkinId());
        output.putString(NBT_GENDER, getGender());
        // Persist home if set.
        if (hasHomePos()) {
            // The coordinates are written only when a home exists; missing keys read back as
            // NO_HOME.
            output.putInt(NBT_HOME_X, homeX);
            output.putInt(NBT_HOME_Y, homeY);
            output.putInt(NBT_HOME_Z, homeZ);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAssignedSkinId(input.getStringOr(NBT_SKIN_ID, ""));
        setGender(input.getStringOr(NBT_GENDER, ""));
        // A pleeb saved without a home reloads with all three fields at the sentinel, so it is
        // homeless again.
        homeX = input.getIntOr(NBT_HOME_X, NO_HOME);
        homeY = input.getIntOr(NBT_HOME_Y, NO_HOME);
        homeZ = input.getIntOr(NBT_HOME_Z, NO_HOME);
    }
}
