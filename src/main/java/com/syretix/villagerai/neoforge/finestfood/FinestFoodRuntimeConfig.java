/*
 * Holds the FinestFood runtime settings, currently a single flag, and loads them from a JSON file
 * in the mod's config folder. loadOrCreate writes the defaults on first run and falls back to them
 * when the file is empty or cannot be read or parsed.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record FinestFoodRuntimeConfig(
        boolean allowDangerousEffects) {
    private static final Logger LOGGER = LoggerFactory.getLogger(FinestFoodRuntimeConfig.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The dangerous-effects flag defaults to on, and loadOrCreate also uses this value when the
     * key is missing or null.
     */
    public static FinestFoodRuntimeConfig defaults() {
        return new FinestFoodRuntimeConfig(true);
    }

    public static FinestFoodRuntimeConfig loadOrCreate() {
        // Resolves to grunclevillagerai/finestfood/runtime_config.json under the game's config
        // directory.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("grunclevillagerai").resolve("finestfood");
        Path configFile = configDir.resolve("runtime_config.json");
        FinestFoodRuntimeConfig defaults = defaults();

        try {
            Files.createDirectories(configDir);
            // On first run the file is created from the defaults, which are returned without
            // reading the file back.
            if (!Files.exists(configFile)) {
                Files.writeString(configFile, GSON.toJson(toJson(defaults)));
                LOGGER.info("Created default FinestFood runtime config at {}", configFile);
                return defaults;
            }

            String raw = Files.readString(configFile);
            JsonObject json = GSON.fromJson(raw, JsonObject.class);
            // Gson returns null for empty or whitespace-only content, which is then handled like a
            // file with no settings.
            if (json == null) {
                return defaults;
            }

            return new FinestFoodRuntimeConfig(
                    getBoolean(json, "allowDangerousEffects", defaults.allowDangerousEffects()));
        } catch (Exception ex) {
            // Any failure, such as an I/O error, malformed JSON or a top-level value that is not
            // an object, logs a warning and returns the defaults rather than propagating.
            LOGGER.warn("Failed to read FinestFood runtime config, using defaults: {}", ex.toString());
            return defaults;
        }
    }

    private static JsonObject toJson(FinestFoodRuntimeConfig config) {
        JsonObject json = new JsonObject();
        json.addProperty("allowDangerousEffects", config.allowDangerousEffects());
        return json;
    }

    private static boolean getBoolean(JsonObject json, String key, boolean fallback) {
        // A value that is not a JSON primitive, such as an object or array, makes getAsBoolean
        // throw, and that exception reaches the catch in loadOrCreate, which returns the defaults.
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return fallback;
        }
        return json.get(key).getAsBoolean();
    }
}
