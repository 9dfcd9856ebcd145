// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.core;

import com.syretix.finestfood.api.CookingFeaturePack;

import java.util.List;

public record PackLoadReport(List<CookingFeaturePack> loadedPacks, List<String> errors) {
    public PackLoadReport {
        loadedPacks = List.copyOf(loadedPacks);
        errors = List.copyOf(errors);
    }
}
