/*
 * Stores a dish's id, health delta, effects and dangerous flag in a CompoundTag, and reads them
 * back as a DishPayload. Every field is stored as a string. When reading, numbers and booleans are
 * parsed with fallbacks, so the only thing that makes read return empty is a missing or blank dish
 * id. All effects are packed into one string and decoded leniently: malformed entries are dropped
 * instead of failing the whole read.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.DishEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * A static-only helper; the private constructor prevents instances.
 */
final class FinestFoodDishPayloadCodec {
    private static final String TAG_DISH_ID = "finestfoodDishId";
    private static final String TAG_HEALTH_DELTA = "finestfoodHealthDelta";
    private static final String TAG_EFFECTS = "finestfoodEffects";
    private static final String TAG_DANGEROUS = "finestfoodDangerous";

    private FinestFoodDishPayloadCodec() {
    }

    static void write(CompoundTag tag, DishDefinition dish) {
        tag.putString(TAG_DISH_ID, dish.id().toString());
        // The delta is kept as decimal text, for example -4 becomes "-4", and it is parsed back in
        // read.
        tag.putString(TAG_HEALTH_DELTA, Integer.toString(dish.healthDelta()));
        tag.putString(TAG_EFFECTS, encodeEffects(dish.effects()));
        tag.putString(TAG_DANGEROUS, Boolean.toString(dish.dangerous()));
    }

    static Optional<DishPayload> read(CompoundTag tag) {
        // A missing id key becomes "", which is blank, so read yields no payload.
        String rawDishId = tag.getString(TAG_DISH_ID).orElse("");
        if (rawDishId.isBlank()) {
            return Optional.empty();
        }
        CookingId dishId = CookingId.parse(rawDishId);
        // A missing or non-numeric value such as "abc" gives a delta of 0.
        int healthDelta = parseIntOrDefault(tag.getString(TAG_HEALTH_DELTA).orElse("0"), 0);
        List<DishEffectDefinition> effects = decodeEffects(tag.getString(TAG_EFFECTS).orElse(""));
        // parseBoolean returns true only for "true", ignoring case; any other text, or a missing
        // key, gives false.
        boolean dangerous = Boolean.parseBoolean(tag.getString(TAG_DANGEROUS).orElse("false"));
        return Optional.of(new DishPayload(dishId, healthDelta, effects, dangerous));
    }

    private static int parseIntOrDefault(String raw, int fallback) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    // Encodes effects as "id|duration|amplifier" entries joined by ';'
    private static String encodeEffects(List<DishEffectDefinition> effects) {
        if (effects.isEmpty()) {
            return "";
        }
        List<String> parts = new ArrayList<>(effects.size());
        for (DishEffectDefinition effect : effects) {
            // For example, an effect with id minecraft:speed, duration 200 and amplifier 1 becomes
            // "minecraft:speed|200|1", and two such entries are joined as "a|200|1;b|100|0".
            parts.add(effect.effectId() + "|" + effect.durationTicks() + "|" + effect.amplifier());
        }
        return String.join(";", parts);
    }

    private static List<DishEffectDefinition> decodeEffects(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return List.of();
        }
        List<DishEffectDefinition> effects = new ArrayList<>();
        for (String entry : encoded.split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            // The pipe is escaped because split takes a regular expression, where an unescaped |
            // means alternation.
            String[] parts = entry.split("\\|");
            // An entry without exactly three fields is skipped rather than failing the read.
            if (parts.length != 3) {
                continue;
            }
            int duration = parseIntOrDefault(parts[1], 0);
            int amplifier = parseIntOrDefault(parts[2], 0);
            // A duration of zero or less, or a negative amplifier, drops the entry. This includes
            // unparsable numbers, since they fall back to 0: "x|abc|1" has duration 0 and is
            // dropped.
            if (duration > 0 && amplifier >= 0) {
                effects.add(new DishEffectDefinition(parts[0], duration, amplifier));
            }
        }
        // Returns an unmodifiable list so the payload's effects cannot be changed later.
        return List.copyOf(effects);
    }

    record DishPayload(CookingId dishId, int healthDelta, List<DishEffectDefinition> effects, boolean dangerous) {
    }
}
