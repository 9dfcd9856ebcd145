// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.content;

import com.syretix.finestfood.api.CookingFeaturePack;
import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.DishEffectDefinition;
import com.syretix.finestfood.api.IngredientRequirement;
import com.syretix.finestfood.api.StationProcessType;

import java.util.List;

public final class BaselineHarvestFeaturePack implements CookingFeaturePack {
    public static final CookingId COOKING_POT = id("cooking_pot");
    public static final CookingId CUTTING_BOARD = id("cutting_board");
    public static final CookingId SKILLET = id("skillet");
    public static final CookingId OVEN = id("oven");
    public static final CookingId FERMENTING_BARREL = id("fermenting_barrel");

    public static final CookingId TOMATO = id("tomato");
    public static final CookingId ONION = id("onion");
    public static final CookingId RICE = id("rice");
    public static final CookingId NOODLES = id("noodles");
    public static final CookingId MUSHROOM = id("mushroom");
    public static final CookingId BERRIES = id("berries");
    public static final CookingId HERBS = id("herbs");
    public static final CookingId CHEESE = id("cheese");

    private static final CookingId PACK_ID = id("baseline_harvest");

    private static final List<DishDefinition> DISHES = List.of(
            dish("tomato_stew", COOKING_POT, StationProcessType.POT, 120, 4, false,
                    List.of(req(TOMATO, 2), req(ONION, 1)), List.of(effect("minecraft:regeneration", 100, 0))),
            dish("mushroom_soup", COOKING_POT, StationProcessType.POT, 100, 3, false,
                    List.of(req(MUSHROOM, 2), req(HERBS, 1)), List.of(effect("minecraft:night_vision", 600, 0))),
            dish("rice_porridge", COOKING_POT, StationProcessType.POT, 80, 2, false,
                    List.of(req(RICE, 2)), List.of()),
            dish("herb_salad", CUTTING_BOARD, StationProcessType.CUTTING, 40, 2, false,
                    List.of(req(HERBS, 2), req(TOMATO, 1)), List.of(effect("minecraft:speed", 400, 0))),
            dish("berry_bowl", CUTTING_BOARD, StationProcessType.CUTTING, 40, 1, false,
                    List.of(req(BERRIES, 2)), List.of()),
            dish("fried_rice", SKILLET, StationProcessType.SKILLET, 100, 4, false,
                    List.of(req(RICE, 2), req(ONION, 1)), List.of(effect("minecraft:strength", 300, 0))),
            dish("fried_noodles", SKILLET, StationProcessType.SKILLET, 90, 3, false,
                    List.of(req(NOODLES, 2), req(HERBS, 1)), List.of(effect("minecraft:speed", 300, 1))),
            dish("volatile_pepper_skillet", SKILLET, StationProcessType.SKILLET, 160, -4, true,
                    List.of(req(TOMATO, 2), req(MUSHROOM, 1)),
                    List.of(effect("finestfood:explosive_burst", 20, 0), effect("minecraft:poison", 100, 0))),
            dish("mushroom_cheese_pie", OVEN, StationProcessType.BAKE, 160, 5, false,
                    List.of(req(MUSHROOM, 1), req(CHEESE, 1)), List.of(effect("minecraft:strength", 200, 0))),
            dish("baked_berry_tart", OVEN, StationProcessType.BAKE, 140, 4, false,
                    List.of(req(BERRIES, 2), req(CHEESE, 1)), List.of(effect("minecraft:regeneration", 200, 1))),
            dish("fermented_berry_wine", FERMENTING_BARREL, StationProcessType.FERMENT, 200, 1, false,
                    List.of(req(BERRIES, 3)), List.of(effect("minecraft:night_vision", 1200, 0))),
            dish("pickled_onion", FERMENTING_BARREL, StationProcessType.FERMENT, 180, -1, false,
                    List.of(req(ONION, 2), req(HERBS, 1)), List.of(effect("minecraft:poison", 60, 0))));

    @Override
    public CookingId featurePackId() {
        return PACK_ID;
    }

    @Override
    public List<CookingId> stations() {
        return List.of(COOKING_POT, CUTTING_BOARD, SKILLET, OVEN, FERMENTING_BARREL);
    }

    @Override
    public List<CookingId> ingredients() {
        return List.of(TOMATO, ONION, RICE, NOODLES, MUSHROOM, BERRIES, HERBS, CHEESE);
    }

    @Override
    public List<DishDefinition> dishes() {
        return DISHES;
    }

    private static CookingId id(String path) {
        return CookingId.of("finestfood", path);
    }

    private static IngredientRequirement req(CookingId ingredient, int count) {
        return new IngredientRequirement(ingredient, count);
    }

    private static DishEffectDefinition effect(String effectId, int durationTicks, int amplifier) {
        return new DishEffectDefinition(effectId, durationTicks, amplifier);
    }

    private static DishDefinition dish(String path, CookingId station, StationProcessType process, int cookTimeTicks,
                                       int healthDelta, boolean dangerous, List<IngredientRequirement> ingredients,
                                       List<DishEffectDefinition> effects) {
        return new DishDefinition(id(path), station, process, ingredients, cookTimeTicks, healthDelta, effects, dangerous);
    }
}
