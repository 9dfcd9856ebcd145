/*
 * Adds dish details to the tooltip of any stack that carries a dish payload. It adds a green or
 * red health line when the health change is nonzero, then one line per effect showing its duration
 * in seconds and, for amplified effects, a level. The handler is an instance method, so an
 * instance must be registered on the event bus.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.DishEffectDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class FinestFoodTooltipEvents {
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        FinestFoodRegistry.readDishPayload(event.getItemStack()).ifPresent(payload -> {
            // A health change of zero adds no health line.
            if (payload.healthDelta() > 0) {
                event.getToolTip().add(Component.translatable("grunclevillagerai.finestfood.tooltip.health_plus", payload.healthDelta()).withStyle(ChatFormatting.GREEN));
            } else if (payload.healthDelta() < 0) {
                event.getToolTip().add(Component.translatable("grunclevillagerai.finestfood.tooltip.health_minus", payload.healthDelta()).withStyle(ChatFormatting.RED));
            }

            for (DishEffectDefinition effect : payload.effects()) {
                // Converts ticks to whole seconds at 20 per second, so 50 ticks shows as 2.
                // Anything under 20 ticks rounds down to 0 and is then raised to 1.
                int seconds = Math.max(1, effect.durationTicks() / 20);
                // Only this one effect id is shown in gold; every other effect is aqua.
                ChatFormatting color = "finestfood:explosive_burst".equals(effect.effectId()) ? ChatFormatting.GOLD : ChatFormatting.AQUA;
                // Amplifier 0 is the base level and is shown without a number; amplifier 1 is
                // shown as level 2.
                if (effect.amplifier() > 0) {
                    event.getToolTip().add(Component.translatable("grunclevillagerai.finestfood.tooltip.effect_level", effect.effectId(), seconds, effect.amplifier() + 1).withStyle(color));
                } else {
                    event.getToolTip().add(Component.translatable("grunclevillagerai.finestfood.tooltip.effect_simple", effect.effectId(), seconds).withStyle(color));
                }
            }
        });
    }
}
