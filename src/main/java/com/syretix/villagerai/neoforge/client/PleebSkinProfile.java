package com.syretix.villagerai.neoforge.client;

import net.minecraft.resources.Identifier;

/**
 * Immutable value pairing a skin texture with its model variant.
 * {@link #slim} true → Alex arm proportions; false → Steve arm proportions.
 */
public record PleebSkinProfile(String id, Identifier texture, boolean slim) {
    /**
     * For profiles with no catalog entry; the id is the empty string.
     */
    public static PleebSkinProfile of(Identifier texture, boolean slim) {
        return new PleebSkinProfile("", texture, slim);
    }
}
