// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

public record CookingId(String namespace, String path) {
    private static final String DEFAULT_NAMESPACE = "finestfood";

    public CookingId {
        if (namespace == null || namespace.isBlank() || path == null || path.isBlank()) {
            throw new IllegalArgumentException("CookingId needs a namespace and a path: " + namespace + ":" + path);
        }
    }

    public static CookingId of(String namespace, String path) {
        return new CookingId(namespace, path);
    }

    // "ns:path"; a bare "path" falls into the "finestfood" namespace.
    public static CookingId parse(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("CookingId cannot be null");
        }
        String value = raw.trim();
        int colon = value.indexOf(':');
        return colon < 0 ? new CookingId(DEFAULT_NAMESPACE, value)
                : new CookingId(value.substring(0, colon), value.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
