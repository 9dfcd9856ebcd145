// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
//
// Pack file format (one pack per *.json file; files are read in name order):
// {
//   "id": "mypack:extra",                                  required
//   "stations": ["mypack:grill"],                          optional
//   "ingredients": ["mypack:pepper"],                      optional
//   "dishes": [{                                           optional
//     "id": "mypack:pepper_stew",                          required
//     "station": "finestfood:cooking_pot",                 required
//     "process": "POT",                                    required, one of POT CUTTING SKILLET BAKE FERMENT
//     "ingredients": [{"id": "mypack:pepper", "count": 2}], required, non-empty; count defaults to 1
//     "cookTimeTicks": 60,                                 required, >= 1
//     "healthDelta": 4,                                    optional, default 0
//     "dangerous": false,                                  optional, default false
//     "effects": [{"id": "minecraft:speed", "durationTicks": 200, "amplifier": 0}]  optional; amplifier defaults to 0
//   }]
// }
// Ids are "namespace:path"; a bare path means the "finestfood" namespace.
package com.syretix.finestfood.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syretix.finestfood.api.CookingFeaturePack;
import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.DishEffectDefinition;
import com.syretix.finestfood.api.IngredientRequirement;
import com.syretix.finestfood.api.StationProcessType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Stream;

public final class JsonCookingPackLoader {
    public PackLoadReport loadDirectory(Path directory) {
        List<CookingFeaturePack> packs = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        if (!Files.isDirectory(directory)) {
            return new PackLoadReport(packs, errors);
        }
        List<Path> files;
        try (Stream<Path> listing = Files.list(directory)) {
            files = listing.filter(p -> p.getFileName().toString().endsWith(".json") && Files.isRegularFile(p))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            errors.add(directory + ": cannot list directory: " + e.getMessage());
            return new PackLoadReport(packs, errors);
        }
        for (Path file : files) {
            try {
                packs.add(parsePack(JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                errors.add(file.getFileName() + ": " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        return new PackLoadReport(packs, errors);
    }

    private static CookingFeaturePack parsePack(JsonObject json) {
        CookingId packId = CookingId.parse(required(json, "id").getAsString());
        List<CookingId> stations = list(json, "stations", e -> CookingId.parse(e.getAsString()));
        List<CookingId> ingredients = list(json, "ingredients", e -> CookingId.parse(e.getAsString()));
        List<DishDefinition> dishes = list(json, "dishes", e -> parseDish(e.getAsJsonObject()));
        return new JsonPack(packId, stations, ingredients, dishes);
    }

    private static DishDefinition parseDish(JsonObject json) {
        return new DishDefinition(
                CookingId.parse(required(json, "id").getAsString()),
                CookingId.parse(required(json, "station").getAsString()),
                StationProcessType.valueOf(required(json, "process").getAsString().trim().toUpperCase(Locale.ROOT)),
                required(json, "ingredients").getAsJsonArray().asList().stream().map(e -> {
                    JsonObject req = e.getAsJsonObject();
                    return new IngredientRequirement(CookingId.parse(required(req, "id").getAsString()),
                            req.has("count") ? req.get("count").getAsInt() : 1);
                }).toList(),
                required(json, "cookTimeTicks").getAsInt(),
                json.has("healthDelta") ? json.get("healthDelta").getAsInt() : 0,
                list(json, "effects", e -> {
                    JsonObject effect = e.getAsJsonObject();
                    return new DishEffectDefinition(required(effect, "id").getAsString(),
                            required(effect, "durationTicks").getAsInt(),
                            effect.has("amplifier") ? effect.get("amplifier").getAsInt() : 0);
                }),
                json.has("dangerous") && json.get("dangerous").getAsBoolean());
    }

    private static JsonElement required(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            throw new IllegalArgumentException("missing required field '" + key + "'");
        }
        return value;
    }

    private static <T> List<T> list(JsonObject json, String key, Function<JsonElement, T> parser) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return List.of();
        }
        JsonArray array = json.get(key).getAsJsonArray();
        return array.asList().stream().map(parser).toList();
    }

    private record JsonPack(CookingId featurePackId, List<CookingId> stations, List<CookingId> ingredients,
                            List<DishDefinition> dishes) implements CookingFeaturePack {
    }
}
