// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.core;

import com.syretix.finestfood.api.CookingFeaturePack;
import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.CookingService;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.IngredientRequirement;
import com.syretix.finestfood.api.StationProcessType;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class InMemoryCookingService implements CookingService {
    private final Set<CookingId> stations = new LinkedHashSet<>();
    private final Set<CookingId> ingredients = new LinkedHashSet<>();
    private final Map<CookingId, DishDefinition> dishes = new LinkedHashMap<>();

    @Override
    public synchronized void installFeaturePack(CookingFeaturePack pack) {
        stations.addAll(pack.stations());
        ingredients.addAll(pack.ingredients());
        for (DishDefinition dish : pack.dishes()) {
            dishes.put(dish.id(), dish);
        }
    }

    @Override
    public synchronized Collection<CookingId> stations() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(stations));
    }

    @Override
    public synchronized Collection<CookingId> ingredients() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(ingredients));
    }

    @Override
    public synchronized Collection<DishDefinition> dishes() {
        return List.copyOf(dishes.values());
    }

    @Override
    public synchronized Optional<DishDefinition> dish(CookingId dishId) {
        return Optional.ofNullable(dishes.get(dishId));
    }

    @Override
    public synchronized Optional<DishDefinition> cook(CookingId stationId, StationProcessType process, List<CookingId> pending) {
        Map<CookingId, Integer> available = countOf(pending);
        return dishes.values().stream()
                .filter(dish -> dish.stationId().equals(stationId) && dish.processType() == process)
                .filter(dish -> usedCount(dish, available) == requiredCount(dish))
                .min(Comparator.comparingInt((DishDefinition dish) -> -requiredCount(dish))
                        .thenComparing(dish -> dish.id().toString()));
    }

    @Override
    public synchronized List<DishDefinition> suggestDishes(CookingId stationId, StationProcessType process, List<CookingId> pending, int limit) {
        if (pending.isEmpty() || limit <= 0) {
            return List.of();
        }
        Map<CookingId, Integer> available = countOf(pending);
        return dishes.values().stream()
                .filter(dish -> dish.stationId().equals(stationId) && dish.processType() == process)
                .filter(dish -> usedCount(dish, available) > 0)
                .sorted(Comparator.comparingInt((DishDefinition dish) -> -usedCount(dish, available))
                        .thenComparingInt(dish -> requiredCount(dish) - usedCount(dish, available))
                        .thenComparing(dish -> dish.id().toString()))
                .limit(limit)
                .toList();
    }

    private static Map<CookingId, Integer> countOf(List<CookingId> pending) {
        Map<CookingId, Integer> counts = new HashMap<>();
        for (CookingId id : pending) {
            counts.merge(id, 1, Integer::sum);
        }
        return counts;
    }

    private static int requiredCount(DishDefinition dish) {
        return dish.ingredients().stream().mapToInt(IngredientRequirement::count).sum();
    }

    // How many of the dish's required units the pending ingredients cover (multiset intersection).
    private static int usedCount(DishDefinition dish, Map<CookingId, Integer> available) {
        Map<CookingId, Integer> required = new HashMap<>();
        for (IngredientRequirement req : dish.ingredients()) {
            required.merge(req.ingredientId(), req.count(), Integer::sum);
        }
        int used = 0;
        for (Map.Entry<CookingId, Integer> entry : required.entrySet()) {
            used += Math.min(entry.getValue(), available.getOrDefault(entry.getKey(), 0));
        }
        return used;
    }
}
