// Stand-in for DataFixerUpper's MapCodec (host): decodes a JSON object to a value; unit always gives its value.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<JsonObject, A> decoder;

    private MapCodec(Function<JsonObject, A> decoder) {
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(json -> value);
    }

    public static <A> MapCodec<A> of(Function<JsonObject, A> decoder) {
        return new MapCodec<>(decoder);
    }

    /**
     * Takes a JsonObject and returns the value or throws, unlike DataFixerUpper, which decodes
     * through DynamicOps into a DataResult.
     */
    public A decode(JsonObject json) {
        return decoder.apply(json);
    }
}
