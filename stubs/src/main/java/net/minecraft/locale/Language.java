// Stand-in for Minecraft's Language (host): en_us.json of every loaded mod, read from the classpath.
// Vanilla names are not shipped here: a missing "item.minecraft.x" key reads as the id's words.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String modId : ModList.get().loadedModIds()) {
                instance.load("/assets/" + modId + "/lang/en_us.json");
            }
        }
        return instance;
    }

    private void load(String path) {
        try (InputStream in = Language.class.getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Bad lang file " + path, ex);
        }
    }

    public String getOrDefault(String key) {
        String value = entries.get(key);
        if (value != null) {
            return value;
        }
        // Minecraft returns any missing key unchanged; only this stub turns a missing vanilla
        // item, block or entity key into capitalised words, so item.minecraft.oak_log reads Oak
        // Log.
        if (key.matches("(item|block|entity)\\.minecraft\\.[a-z_]+")) {
            String[] words = key.substring(key.lastIndexOf('.') + 1).split("_");
            StringBuilder name = new StringBuilder();
            for (String word : words) {
                name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            return name.toString();
        }
        return key;
    }
}
