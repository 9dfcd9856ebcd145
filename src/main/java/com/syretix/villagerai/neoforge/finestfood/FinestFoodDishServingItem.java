/*
 * Defines a food item that runs the base finish-eating logic and then, on the server only, applies
 * a dish's extra effects. It prefers the dish data stored on the stack itself. If there is none,
 * it looks the dish up by id through the finestfood service. The health delta either heals the
 * eater or deals magic damage. One special effect id causes an explosion, and every other id is
 * resolved in the mob-effect registry. When the runtime config does not allow dangerous effects, a
 * dangerous dish applies none of this.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.DishEffectDefinition;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FinestFoodDishServingItem extends Item {
    /**
     * Read once when the class is initialised and shared by every serving.
     */
    private static final FinestFoodRuntimeConfig RUNTIME_CONFIG = FinestFoodRuntimeConfig.loadOrCreate();

    public FinestFoodDishServingItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity consumer) {
        // The base behaviour runs on both sides, and its result is returned unchanged in every
        // path.
        ItemStack result = super.finishUsingItem(stack, level, consumer);
        // The client returns here, so healing, damage, explosions and effects happen only on the
        // server.
        if (level.isClientSide()) {
            return result;
        }

        // Prefer the payload stored on the stack; otherwise look the dish up by id.
        boolean appliedFromPayload = FinestFoodRegistry.readDishPayload(stack).map(payload -> {
            applyDishEffects(level, consumer, payload.healthDelta(), payload.effects(), payload.dangerous());
            return true;
        }).orElse(false);

        // The id lookup runs only when no payload was found; if there is no id, no service or no
        // matching dish, nothing beyond the base behaviour happens.
        if (!appliedFromPayload) {
            FinestFoodRegistry.readDishId(stack)
                    .flatMap(dishId -> VillagerAiNeoForgeMod.finestfoodService().flatMap(service -> service.dish(dishId)))
                    .ifPresent(dish -> applyDishEffects(level, consumer, dish.healthDelta(), dish.effects(), dish.dangerous()));
        }
        return result;
    }

    private void applyDishEffects(
            Level level,
            LivingEntity consumer,
            int healthDelta,
            List<DishEffectDefinition> effects,
            boolean dangerous
    ) {
        // Returns before the health change too, so a blocked dangerous dish neither heals nor
        // hurts.
        if (dangerous && !RUNTIME_CONFIG.allowDangerousEffects()) {
            return;
        }
        if (healthDelta > 0) {
            // A delta of 4 heals 4 health; a delta of -3 deals 3 magic damage.
            consumer.heal(healthDelta);
        } else if (healthDelta < 0) {
            consumer.hurt(level.damageSources().magic(), -healthDelta);
        }
        for (DishEffectDefinition effect : effects) {
            if ("finestfood:explosive_burst".equals(effect.effectId())) {
                // The blast is centred on the eater, with the eater as its source, and has power
                // 2.5 plus the amplifier, so amplifier 1 gives 3.5. The continue stops it from
                // being looked up as a mob effect.
                level.explode(consumer, consumer.getX(), consumer.getY(), consumer.getZ(), 2.5F + effect.amplifier(), Level.ExplosionInteraction.MOB);
                continue;
            }
            Identifier effectId = Identifier.parse(effect.effectId());
            MobEffect effectType = BuiltInRegistries.MOB_EFFECT.getOptional(effectId).orElse(null);
            Holder<MobEffect> mobEffect = effectType == null ? null : BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effectType);
            // Ids that are not registered mob effects are skipped silently.
            if (mobEffect == null) {
                continue;
            }
            // Duration in ticks and the amplifier are passed through exactly as the dish defines
            // them.
            consumer.addEffect(new MobEffectInstance(mobEffect, effect.durationTicks(), effect.amplifier()));
        }
    }
}
