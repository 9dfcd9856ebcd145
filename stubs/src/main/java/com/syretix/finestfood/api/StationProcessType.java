// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

public enum StationProcessType {
    POT,
    CUTTING,
    SKILLET,
    BAKE,
    FERMENT
}
