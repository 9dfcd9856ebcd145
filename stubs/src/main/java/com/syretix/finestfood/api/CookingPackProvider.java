// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.List;

public interface CookingPackProvider {
    List<CookingFeaturePack> featurePacks();
}
