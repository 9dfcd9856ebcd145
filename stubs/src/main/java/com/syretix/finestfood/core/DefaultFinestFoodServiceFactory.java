// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.core;

import com.syretix.finestfood.api.CookingService;
import com.syretix.finestfood.api.FinestFoodServiceFactory;

public final class DefaultFinestFoodServiceFactory implements FinestFoodServiceFactory {
    @Override
    public String name() {
        return "finestfood-in-memory";
    }

    @Override
    public CookingService create() {
        return new InMemoryCookingService();
    }
}
