/*
 * Computes client-side tint colours for dish items in three layers (base, accent and outline),
 * each served by its own singleton tint source. calculate reads the dish payload from the stack; a
 * payload marked dangerous forces crimson, otherwise the base comes from the weighted average of
 * its effect colours or from keywords in the dish path, nudged by health delta. Accent and line
 * colours start from that base or from their own fixed dark tone. Colours stay as plain 0xRRGGBB
 * values throughout and gain full alpha only when returned.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.DishEffectDefinition;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jspecify.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class FinestFoodDishTintSource implements ItemTintSource {
    /**
     * Which layer of the dish model this source tints; it decides both the colour derivation and
     * which codec the source reports.
     */
    private enum LayerRole {
        BASE,
        ACCENT,
        LINE
    }

    public static final FinestFoodDishTintSource BASE = new FinestFoodDishTintSource(LayerRole.BASE);
    public static final FinestFoodDishTintSource ACCENT = new FinestFoodDishTintSource(LayerRole.ACCENT);
    public static final FinestFoodDishTintSource LINE = new FinestFoodDishTintSource(LayerRole.LINE);
    /**
     * Unit codecs store no fields, so decoding any of them yields the matching shared instance and
     * the role survives a round trip.
     */
    public static final MapCodec<FinestFoodDishTintSource> BASE_MAP_CODEC =
        MapCodec.unit(BASE);
    public static final MapCodec<FinestFoodDishTintSource> ACCENT_MAP_CODEC =
        MapCodec.unit(ACCENT);
    public static final MapCodec<FinestFoodDishTintSource> LINE_MAP_CODEC =
        MapCodec.unit(LINE);
    public static final Identifier ID = Identifier.fromNamespaceAndPath(
        "grunclevillagerai",
        "dish_color"
    );
    public static final Identifier BASE_ID = Identifier.fromNamespaceAndPath(
        "grunclevillagerai",
        "dish_base_color"
    );
    public static final Identifier ACCENT_ID = Identifier.fromNamespaceAndPath(
        "grunclevillagerai",
        "dish_accent_color"
    );
    public static final Identifier LINE_ID = Identifier.fromNamespaceAndPath(
        "grunclevillagerai",
        "dish_line_color"
    );

    private static final int COLOR_STEW_DEFAULT = 0xC49A5A;
    private static final int COLOR_HERB_GREEN = 0x5BA83C;
    private static final int COLOR_MUSHROOM_BROWN = 0x8C5E30;
    private static final int COLOR_GRAIN_AMBER = 0xE2C060;
    private static final int COLOR_TOMATO_RED = 0xC84020;
    private static final int COLOR_BERRY_PURPLE = 0x8B2E6A;
    private static final int COLOR_DAIRY_CREAM = 0xF0DF90;
    private static final int COLOR_FERMENT_OLIVE = 0x7A9430;
    private static final int COLOR_BAKED_TAN = 0xD4A870;
    private static final int COLOR_BROTH_GOLD = 0xD4A030;
    private static final int COLOR_DANGER_CRIMSON = 0xBB1010;
    private static final int COLOR_LINE_DARK = 0x201A14;

    /**
     * Pool for deriveColorFromId; keeping COLOR_STEW_DEFAULT first and the danger and line colours
     * out means a hashed pick is always an ordinary food tone.
     */
    private static final int[] PALETTE = {
        COLOR_STEW_DEFAULT,
        COLOR_HERB_GREEN,
        COLOR_MUSHROOM_BROWN,
        COLOR_GRAIN_AMBER,
        COLOR_TOMATO_RED,
        COLOR_BERRY_PURPLE,
        COLOR_DAIRY_CREAM,
        COLOR_FERMENT_OLIVE,
        COLOR_BAKED_TAN,
        COLOR_BROTH_GOLD
    };

    private final LayerRole role;

    private FinestFoodDishTintSource(LayerRole role) {
        this.role = role;
    }

    @Override
    public int calculate(
        ItemStack stack,
        @Nullable ClientLevel level,
        @Nullable LivingEntity entity
    ) {
        // Tints are ARGB: the palette is RGB, so each colour is made opaque.
        return 0xFF000000 | FinestFoodRegistry.readDishPayload(stack)
            .map(this::colorForPayload)
            .orElse(role == LayerRole.LINE ? COLOR_LINE_DARK : COLOR_STEW_DEFAULT);
    }

    @Override
    public MapCodec<? extends ItemTintSource> type() {
        return switch (role) {
            case BASE -> BASE_MAP_CODEC;
            case ACCENT -> ACCENT_MAP_CODEC;
            case LINE -> LINE_MAP_CODEC;
        };
    }

    /**
     * Keyword groups are tried in order and the first substring match wins, so "mushroom_stew" is
     * brown rather than stew, and "potato_salad" reaches the herb group because no earlier group
     * matches. A null path gives the stew colour; a path matching nothing gets a hashed palette
     * entry.
     */
    static int colorFromPath(String path) {
        if (path == null) return COLOR_STEW_DEFAULT;
        String p = path.toLowerCase(Locale.ROOT);

        if (contains(p, "ferment", "pickle", "vinegar", "kimchi", "kraut")) return COLOR_FERMENT_OLIVE;
        if (contains(p, "mushroom", "fungi", "truffle")) return COLOR_MUSHROOM_BROWN;
        if (contains(p, "berry", "fruit", "cherry", "plum", "grape")) return COLOR_BERRY_PURPLE;
        if (contains(p, "cheese", "dairy", "cream", "butter", "milk", "egg")) return COLOR_DAIRY_CREAM;
        if (contains(p, "baked", "bread", "cake", "pastry", "pie", "tart", "biscuit")) return COLOR_BAKED_TAN;
        if (contains(p, "fried", "roast", "rice", "noodle", "pasta", "grain")) return COLOR_GRAIN_AMBER;
        if (contains(p, "herb", "salad", "greens", "basil", "parsley", "mint")) return COLOR_HERB_GREEN;
        if (contains(p, "tomato", "pepper", "chili", "spicy", "hot", "sauce")) return COLOR_TOMATO_RED;
        if (contains(p, "broth", "consomme", "dashi", "clear")) return COLOR_BROTH_GOLD;
        if (contains(p, "stew", "soup", "chowder", "curry", "pot")) return COLOR_STEW_DEFAULT;

        return deriveColorFromId(p);
    }

    private int colorForPayload(FinestFoodDishPayloadCodec.DishPayload payload) {
        // Danger overrides the base before the role switch, so the accent is built on crimson too,
        // while the line layer ignores the base.
        int base = payload.dangerous() ? COLOR_DANGER_CRIMSON : baseColor(payload);
        return switch (role) {
            case BASE -> base;
            case ACCENT -> accentColor(base, payload);
            case LINE -> lineColor(payload);
        };
    }

    private static int baseColor(FinestFoodDishPayloadCodec.DishPayload payload) {
        int pathColor = colorFromPath(payload.dishId().path());
        // Any effect list with at least one entry yields an average, so the dish path only decides
        // the base for effect-free dishes.
        int effectBias = effectDrivenColor(payload.effects()).orElse(pathColor);

        // Thresholds run from strongest outward: 6 and up tints toward cream, 3 to 5 toward green,
        // -6 and below strongly toward crimson, other negatives toward brown, and 0 to 2 leave the
        // colour unchanged. For example, the stew colour at +6 blends 20% toward cream: red 196 +
        // (240-196)*0.2 = 204.8, rounded to 205, giving 0xCDA865.
        if (payload.healthDelta() >= 6) {
            return blend(effectBias, COLOR_DAIRY_CREAM, 0.20F);
        }
        if (payload.healthDelta() >= 3) {
            return blend(effectBias, COLOR_HERB_GREEN, 0.14F);
        }
        if (payload.healthDelta() <= -6) {
            return blend(effectBias, COLOR_DANGER_CRIMSON, 0.38F);
        }
        if (payload.healthDelta() < 0) {
            return blend(effectBias, COLOR_MUSHROOM_BROWN, 0.20F);
        }
        return effectBias;
    }

    /**
     * Priority is danger, then effects, then sweet, green or soupy path keywords, then a pale
     * cream highlight; this keyword list is separate from colorFromPath's.
     */
    private static int accentColor(int base, FinestFoodDishPayloadCodec.DishPayload payload) {
        String path = payload.dishId().path().toLowerCase(Locale.ROOT);
        if (payload.dangerous()) {
            return blend(base, 0xFFCC33, 0.45F);
        }
        if (!payload.effects().isEmpty()) {
            int effectAccent = effectDrivenColor(payload.effects()).orElse(base);
            return blend(base, lighten(effectAccent, 0.22F), 0.45F);
        }
        if (contains(path, "berry", "fruit", "dessert", "sweet")) {
            return blend(base, 0xFFD3E8, 0.40F);
        }
        if (contains(path, "herb", "salad", "greens")) {
            return blend(base, 0xB9E47A, 0.35F);
        }
        if (contains(path, "broth", "soup", "stew", "curry")) {
            return blend(base, 0xF5D48A, 0.38F);
        }
        return blend(base, 0xFFF4CC, 0.30F);
    }

    /**
     * Outlines stay close to the dark tone: danger adds 25% crimson, a negative health delta 18%
     * brown, and effects 22% of their darkened average.
     */
    private static int lineColor(FinestFoodDishPayloadCodec.DishPayload payload) {
        if (payload.dangerous()) {
            return blend(COLOR_LINE_DARK, COLOR_DANGER_CRIMSON, 0.25F);
        }
        if (payload.healthDelta() < 0) {
            return blend(COLOR_LINE_DARK, COLOR_MUSHROOM_BROWN, 0.18F);
        }
        if (!payload.effects().isEmpty()) {
            int effectTone = effectDrivenColor(payload.effects()).orElse(COLOR_LINE_DARK);
            return blend(COLOR_LINE_DARK, darken(effectTone, 0.45F), 0.22F);
        }
        return COLOR_LINE_DARK;
    }

    // Average of the effect colors, weighted by amplifier level.
    private static Optional<Integer> effectDrivenColor(List<DishEffectDefinition> effects) {
        int totalWeight = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        for (DishEffectDefinition effect : effects) {
            // Amplifier 0 weighs 1, amplifier 2 weighs 3, and the floor of 1 keeps negative
            // amplifiers from cancelling a colour. Poison at amplifier 0 with regeneration at
            // amplifier 1 gives red (111 + 242*2) / 3 = 198.
            int weight = Math.max(1, effect.amplifier() + 1);
            int color = effectColor(effect.effectId());
            red += ((color >> 16) & 0xFF) * weight;
            green += ((color >> 8) & 0xFF) * weight;
            blue += (color & 0xFF) * weight;
            totalWeight += weight;
        }
        // Only an empty list reaches this, because every entry adds a weight of at least 1.
        if (totalWeight <= 0) {
            return Optional.empty();
        }
        // Integer division truncates each channel average toward zero.
        return Optional.of(
            ((red / totalWeight) << 16)
                | ((green / totalWeight) << 8)
                | (blue / totalWeight)
        );
    }

    /**
     * Groups are checked in order, so "fire_resistance" hits "resistance" and comes out brown
     * before the fire group is tried; "water_breathing" reaches the water group and gives blue. A
     * null or unmatched id gives the broth gold.
     */
    private static int effectColor(String rawEffectId) {
        String effectId = rawEffectId == null ? "" : rawEffectId.toLowerCase(Locale.ROOT);
        if (contains(effectId, "poison", "wither", "decay", "toxic")) {
            return 0x6F8F2F;
        }
        if (contains(effectId, "regeneration", "healing", "health", "absorption")) {
            return 0xF29CA3;
        }
        if (contains(effectId, "speed", "haste", "jump", "swiftness")) {
            return 0xF2E085;
        }
        if (contains(effectId, "strength", "resistance", "fortitude", "power")) {
            return 0xC96A3D;
        }
        if (contains(effectId, "night_vision", "glow", "levitation", "luck")) {
            return 0x8ED6FF;
        }
        if (contains(effectId, "water", "dolphin", "breathing", "conduit")) {
            return 0x57A8E8;
        }
        if (contains(effectId, "hunger", "weakness", "blindness", "slowness")) {
            return 0x7C6A5C;
        }
        if (contains(effectId, "explosive_burst", "fire", "burn", "flame")) {
            return 0xFF8A2A;
        }
        return COLOR_BROTH_GOLD;
    }

    // Picks a stable palette entry from the path's string hash.
    private static int deriveColorFromId(String path) {
        int hash = 0;
        // Same formula as String.hashCode with int wraparound, so a given path maps to the same
        // entry on every run.
        for (char c : path.toCharArray()) hash = hash * 31 + c;
        return PALETTE[Math.abs(hash) % PALETTE.length];
    }

    /**
     * Plain substring test, so short keywords also match inside longer words ("hot" inside "shot",
     * "pot" inside "potato").
     */
    private static boolean contains(String text, String... keywords) {
        for (String kw : keywords) {
            if (text.contains(kw)) return true;
        }
        return false;
    }

    /**
     * Linear interpolation per channel from a (ratio 0) to b (ratio 1), with the ratio clamped and
     * each channel rounded; only the low 24 bits are read and returned, so any alpha is dropped.
     */
    private static int blend(int a, int b, float ratio) {
        float clamped = Math.max(0.0F, Math.min(1.0F, ratio));
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int rr = Math.round(ar + ((br - ar) * clamped));
        int rg = Math.round(ag + ((bg - ag) * clamped));
        int rb = Math.round(ab + ((bb - ab) * clamped));
        return (rr << 16) | (rg << 8) | rb;
    }

    /**
     * Moves the colour toward white by the given fraction, which lets effect accents read brighter
     * than the base.
     */
    private static int lighten(int color, float ratio) {
        return blend(color, 0xFFFFFF, ratio);
    }

    /**
     * Moves the colour toward black by the given fraction, so effect tones only faintly colour the
     * dark outline.
     */
    private static int darken(int color, float ratio) {
        return blend(color, 0x000000, ratio);
    }
}
