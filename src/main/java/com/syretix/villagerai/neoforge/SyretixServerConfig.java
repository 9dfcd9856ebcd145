/*
 * Holds server-side settings for the LLM endpoint, model and prompts, chat wrapping and range, and
 * ambient and social chatter timing, persisted as pretty-printed JSON. loadOrCreate reads
 * config/grunclevillagerai/server_config.json and writes the built-in defaults there on first run.
 * fromJson then fills each field from the file, or from defaults when the key is absent. Any read
 * or parse error, including a single bad value, discards the whole file's contents and returns
 * defaults.
 */
package com.syretix.villagerai.neoforge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record SyretixServerConfig(
    String llmBaseUrl,
    int llmPort,
    String llmModel,
    String systemPrompt,
    String styleGuideBase,
    int chatWrapChars,
    int chatWrapLines,
    int chatRangeBlocks,
    double chatterSpeedMultiplier,
    boolean ambientReactionsEnabled,
    int ambientReactionCooldownTicks,
   boolean socialChatterEnabled,
   int socialChatterCooldownTicks
) {
 private static final Logger LOGGER = LoggerFactory.getLogger(SyretixServerConfig.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

 /**
  * Baseline values used for a missing file, a missing key or any load failure; both cooldowns are
  * counted in ticks.
  */
 public static SyretixServerConfig defaults() {
 return new SyretixServerConfig(
     "http://localhost",
     18080,
     "Huihui-Qwen3-4B-abliterated-v2.i1-Q4_K_S.gguf",
     "You are a Minecraft Pleeb NPC with persistent memories and personality traits. Keep responses short, immersive, and always in-character.",
     "Write 1-2 short lines with strong personality and punch.",
     84,
     2,
     48,
     0.5D,
       true,
       1200,
       true,
       1800
 );
 }

    public String llmEndpoint() {
        return llmBaseUrl + ":" + llmPort;
    }

 public static SyretixServerConfig loadOrCreate() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("grunclevillagerai");
        Path configFile = configDir.resolve("server_config.json");
        SyretixServerConfig defaults = defaults();
        try {
            // Creates the folder first so the write below does not fail on a missing parent
            // directory.
            Files.createDirectories(configDir);
            if (!Files.exists(configFile)) {
                Files.writeString(configFile, GSON.toJson(toJson(defaults)));
                LOGGER.info("Created default Syretix server config at {}", configFile);
           // A freshly written file holds exactly the defaults, so they are returned without
           // rereading it.
           return defaults;
        }
            String raw = Files.readString(configFile);
            JsonObject json = GSON.fromJson(raw, JsonObject.class);
            // Gson yields null for an empty file; that case also falls back to defaults.
            if (json == null) {
                return defaults;
            }
            return fromJson(json, defaults);
		} catch (Exception ex) {
            LOGGER.warn("Failed to read server config, using defaults: {}", ex.toString());
            return defaults;
        }
    }

    /**
     * Each key is read on its own, so a file holding only "llmPort": 9000 keeps every other
     * default.
     */
    private static SyretixServerConfig fromJson(JsonObject json, SyretixServerConfig defaults) {
 return new SyretixServerConfig(
            getString(json, "llmBaseUrl", defaults.llmBaseUrl),
            getInt(json, "llmPort", defaults.llmPort),
            getString(json, "llmModel", defaults.llmModel),
            getString(json, "systemPrompt", defaults.systemPrompt),
            getString(json, "styleGuideBase", defaults.styleGuideBase),
            getInt(json, "chatWrapChars", defaults.chatWrapChars),
            getInt(json, "chatWrapLines", defaults.chatWrapLines),
            getInt(json, "chatRangeBlocks", defaults.chatRangeBlocks),
            getDouble(json, "chatterSpeedMultiplier", defaults.chatterSpeedMultiplier),
            getBoolean(json, "ambientReactionsEnabled", defaults.ambientReactionsEnabled),
            getInt(json, "ambientReactionCooldownTicks", defaults.ambientReactionCooldownTicks),
            getBoolean(json, "socialChatterEnabled", defaults.socialChatterEnabled),
            getInt(json, "socialChatterCooldownTicks", defaults.socialChatterCooldownTicks)
     );
 }

    /**
     * Key names here must match those read in fromJson, or values written now would be ignored on
     * the next load.
     */
    private static JsonObject toJson(SyretixServerConfig c) {
        JsonObject json = new JsonObject();
        json.addProperty("llmBaseUrl", c.llmBaseUrl);
        json.addProperty("llmPort", c.llmPort);
        json.addProperty("llmModel", c.llmModel);
        json.addProperty("systemPrompt", c.systemPrompt);
        json.addProperty("styleGuideBase", c.styleGuideBase);
        json.addProperty("chatWrapChars", c.chatWrapChars);
        json.addProperty("chatWrapLines", c.chatWrapLines);
        json.addProperty("chatRangeBlocks", c.chatRangeBlocks);
        json.addProperty("chatterSpeedMultiplier", c.chatterSpeedMultiplier);
       json.addProperty("ambientReactionsEnabled", c.ambientReactionsEnabled);
       json.addProperty("ambientReactionCooldownTicks", c.ambientReactionCooldownTicks);
     json.addProperty("socialChatterEnabled", c.socialChatterEnabled);
     json.addProperty("socialChatterCooldownTicks", c.socialChatterCooldownTicks);
        return json;
    }

    private static String getString(JsonObject json, String key, String fallback) {
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static int getInt(JsonObject json, String key, int fallback) {
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }

    private static double getDouble(JsonObject json, String key, double fallback) {
        return json.has(key) ? json.get(key).getAsDouble() : fallback;
    }

   private static boolean getBoolean(JsonObject json, String key, boolean fallback) {
      // An explicit null value also falls back, so "ambientReactionsEnabled": null reads as the
      // default.
      return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsBoolean() : fallback;
   }
}
