// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.Optional;
import java.util.ServiceLoader;

public final class FinestFoodApi {
    private FinestFoodApi() {
    }

    public static Optional<FinestFoodServiceFactory> firstAvailableFactory() {
        return ServiceLoader.load(FinestFoodServiceFactory.class, FinestFoodApi.class.getClassLoader()).findFirst();
    }
}
