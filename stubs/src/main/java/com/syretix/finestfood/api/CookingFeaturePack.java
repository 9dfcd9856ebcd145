// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.List;

public interface CookingFeaturePack {
    CookingId featurePackId();

    List<CookingId> stations();

    List<CookingId> ingredients();

    List<DishDefinition> dishes();
}
