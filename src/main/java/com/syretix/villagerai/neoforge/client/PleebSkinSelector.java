package com.syretix.villagerai.neoforge.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * Resolves a Pleeb's skin from the curated catalog bundled with the mod.
 *
 * <h2>Catalog</h2>
 * Loaded once from {@code pleeb_skin_catalog.json} at class-init time.
 * Format:
 * <pre>
 * { "male": [ {"id":"...", "slim":false}, ... ],
 *   "female": [ {"id":"...", "slim":true}, ... ],
 *   "neutral": [ {"id":"...", "slim":false}, ... ] }
 * </pre>
 * Texture files live at {@code assets/grunclevillagerai/textures/entity/skins/<id>.png}.
 *
 * <h2>UUID-based selection</h2>
 * The Pleeb's UUID is hashed to pick a skin from the appropriate pool
 * (the gender controls which). Same UUID always → same skin.
 *
 * <h2>Per-skin model variant</h2>
 * Each catalog entry carries {@code slim:true/false}. When true the renderer
 * uses {@code ModelLayers.PLAYER_SLIM} (Alex arms); when false it uses
 * {@code ModelLayers.PLAYER} (Steve arms). The skin is set on every
 * {@code extractRenderState} call.
 */
public final class PleebSkinSelector {

    private static final String CATALOG_PATH =
            "/assets/grunclevillagerai/textures/entity/skins/pleeb_skin_catalog.json";
    private static final String MOD_NS = "grunclevillagerai";
    private static final String TEX_PREFIX = "textures/entity/skins/";

    // Fallback if catalog fails to load
    private static final PleebSkinProfile FALLBACK_MALE =
            new PleebSkinProfile("steve_fallback",
                    Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"),
                    false);
    private static final PleebSkinProfile FALLBACK_FEMALE =
            new PleebSkinProfile("alex_fallback",
                    Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png"),
                    true);

    /**
     * Built when the class initialises, so the catalog is read once. Both maps are never changed
     * afterwards.
     */
    private static final PleebSkinSelector INSTANCE = new PleebSkinSelector();

    private final Map<String, List<PleebSkinProfile>> byGender;
    private final Map<String, PleebSkinProfile> byId;

    private PleebSkinSelector() {
        Map<String, List<PleebSkinProfile>> byGender = new HashMap<>();
        Map<String, PleebSkinProfile> byId = new HashMap<>();
        loadCatalog(byGender, byId);
        this.byGender = Collections.unmodifiableMap(byGender);
        this.byId = Collections.unmodifiableMap(byId);
    }

    public static PleebSkinSelector getInstance() {
        return INSTANCE;
    }

    /**
     * Select a skin for a Pleeb identified by UUID + gender.
     * Deterministic: the same UUID always maps to the same skin.
     */
    public PleebSkinProfile selectForGender(UUID pleebId, String gender) {
        List<PleebSkinProfile> pool = resolvePool(gender);
        // The pool is empty only when the catalog gave no usable entries for this gender or for
        // neutral.
        if (pool.isEmpty()) {
            return "woman".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender) ? FALLBACK_FEMALE : FALLBACK_MALE;
        }
        // XOR folds the UUID halves together. Only the low 32 bits survive the cast, and floorMod
        // keeps negative seeds in range: low bits -7 with a pool of 5 give index 3.
        long seed = pleebId.getMostSignificantBits() ^ pleebId.getLeastSignificantBits();
        int index = Math.floorMod((int) seed, pool.size());
        return pool.get(index);
    }

    /**
     * Look up by stored ID (used to restore the persisted assignment).
     * Falls back to a hash of the ID itself if the ID is unknown.
     */
    public PleebSkinProfile findById(String skinId, String gender) {
        PleebSkinProfile p = byId.get(skinId);
        // An unknown stored id is turned into a name-based UUID. An id missing from the catalog
        // therefore still maps to the same skin every time.
        return p != null ? p :
                selectForGender(UUID.nameUUIDFromBytes(skinId.getBytes(StandardCharsets.UTF_8)), gender);
    }

    /**
     * Return a few candidate skins for a gender.
     * The {@code pleebId} anchors the selection so each Pleeb gets its own spread.
     */
    public List<PleebSkinProfile> candidates(UUID pleebId, String gender, int count) {
        List<PleebSkinProfile> pool = resolvePool(gender);
        // Always returns exactly one fallback skin here, whatever count is.
        if (pool.isEmpty()) return List.of(selectForGender(pleebId, gender));
        long seed = pleebId.getMostSignificantBits() ^ pleebId.getLeastSignificantBits();
        int start = Math.floorMod((int) seed, pool.size());
        List<PleebSkinProfile> out = new ArrayList<>(count);
        // Returns min(count, pool size) entries. A count of zero or less gives an empty list.
        for (int i = 0; i < Math.min(count, pool.size()); i++) {
            // Steps by 37, or by 1 when the pool size is a multiple of 37, so indices never repeat
            // within one call. Size 10, start 2, count 3 gives indices 2, 9, 6.
            out.add(pool.get((start + i * (pool.size() % 37 == 0 ? 1 : 37)) % pool.size()));
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * "woman"/"female" and "man"/"male" match case-insensitively. Any other value, including null,
     * uses only the neutral pool.
     */
    private List<PleebSkinProfile> resolvePool(String gender) {
        if ("woman".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender)) {
            List<PleebSkinProfile> femalePool = byGender.getOrDefault("female", List.of());
            List<PleebSkinProfile> neutralPool = byGender.getOrDefault("neutral", List.of());
            if (!femalePool.isEmpty()) {
                List<PleebSkinProfile> combined = new ArrayList<>(femalePool);
                // Append at most as many neutral skins as there are gendered ones
                int neutralSlice = Math.min(neutralPool.size(), femalePool.size());
                // For example, 4 female and 10 neutral skins give 8 entries: the female ones, then
                // the first 4 neutral ones in catalog order.
                combined.addAll(neutralPool.subList(0, neutralSlice));
                return combined;
            }
            return neutralPool;
        }
        if ("man".equalsIgnoreCase(gender) || "male".equalsIgnoreCase(gender)) {
            List<PleebSkinProfile> malePool = byGender.getOrDefault("male", List.of());
            List<PleebSkinProfile> neutralPool = byGender.getOrDefault("neutral", List.of());
            if (!malePool.isEmpty()) {
                List<PleebSkinProfile> combined = new ArrayList<>(malePool);
                int neutralSlice = Math.min(neutralPool.size(), malePool.size());
                combined.addAll(neutralPool.subList(0, neutralSlice));
                return combined;
            }
            // An empty gendered pool falls back to the whole neutral pool, without the size cap.
            return neutralPool;
        }
        // neutral or unknown — use the neutral pool only
        return byGender.getOrDefault("neutral", List.of());
    }

    private void loadCatalog(Map<String, List<PleebSkinProfile>> byGender,
                              Map<String, PleebSkinProfile> byId) {
        // A missing resource leaves both maps empty, and every lookup then uses the fallbacks.
        try (InputStream is = PleebSkinSelector.class.getResourceAsStream(CATALOG_PATH)) {
            if (is == null) return;
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only these three keys are read; any other top-level key is ignored.
            for (String genderKey : new String[]{"male", "female", "neutral"}) {
                if (!root.has(genderKey)) continue;
                JsonArray arr = root.getAsJsonArray(genderKey);
                List<PleebSkinProfile> list = new ArrayList<>(arr.size());
               for (int i = 0; i < arr.size(); i++) {
                  try {
                     JsonObject obj = arr.get(i).getAsJsonObject();
                     String skinId = obj.get("id").getAsString();
                     // An entry without slim uses wide arms.
                     boolean slim = obj.has("slim") && obj.get("slim").getAsBoolean();
                     Identifier tex = Identifier.fromNamespaceAndPath(MOD_NS,
                        TEX_PREFIX + skinId + ".png");
                     PleebSkinProfile profile = new PleebSkinProfile(skinId, tex, slim);
                     list.add(profile);
                     // With a duplicate id the later entry wins in byId, but both stay in their
                     // pools.
                     byId.put(skinId, profile);
                  } catch (Exception ignored) {
                     // Skip malformed entries and keep loading the rest of the catalog.
                  }
               }
                // A gender whose entries all failed gets no map entry, so getOrDefault yields an
                // empty pool.
                if (!list.isEmpty()) byGender.put(genderKey, Collections.unmodifiableList(list));
            }
        } catch (Exception ignored) {
            // Catalog load failure is non-fatal — fallback will be used
        }
    }
}
