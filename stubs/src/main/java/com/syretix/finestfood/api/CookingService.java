// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface CookingService {
    void installFeaturePack(CookingFeaturePack pack);

    Collection<CookingId> stations();

    Collection<CookingId> ingredients();

    Collection<DishDefinition> dishes();

    Optional<DishDefinition> dish(CookingId dishId);

    // The dish at this station and process whose ingredients are all pending (the one using the most wins).
    Optional<DishDefinition> cook(CookingId stationId, StationProcessType process, List<CookingId> pending);

    // Dishes at this station and process using at least one pending ingredient, best first, at most limit.
    List<DishDefinition> suggestDishes(CookingId stationId, StationProcessType process, List<CookingId> pending, int limit);
}
