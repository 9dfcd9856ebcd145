/*
 * Builds the cooking service once and wraps it for the rest of the mod. It creates the service
 * from the first available factory and gathers feature packs from three sources: ServiceLoader
 * pack providers, packs registered directly through ServiceLoader, and JSON packs in a config
 * directory. Packs are merged by feature pack id and installed in the order they were first seen.
 * Load errors are then logged as warnings, followed by a summary of counts.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingFeaturePack;
import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.CookingPackProvider;
import com.syretix.finestfood.api.CookingService;
import com.syretix.finestfood.api.FinestFoodApi;
import com.syretix.finestfood.api.FinestFoodServiceFactory;
import com.syretix.finestfood.core.JsonCookingPackLoader;
import com.syretix.finestfood.core.PackLoadReport;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NeoForgeFinestFoodRuntime {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeoForgeFinestFoodRuntime.class);

    private final CookingService cookingService;

    private NeoForgeFinestFoodRuntime(CookingService cookingService) {
        this.cookingService = cookingService;
    }

    public static NeoForgeFinestFoodRuntime bootstrap() {
        // Throws if no factory is found, so bootstrap never returns a runtime without a service.
        FinestFoodServiceFactory factory = FinestFoodApi.firstAvailableFactory()
                .orElseThrow(() -> new IllegalStateException("No FinestFoodServiceFactory available on classpath"));
        CookingService service = factory.create();
        List<CookingFeaturePack> directFeaturePacks = ServiceLoader.load(CookingFeaturePack.class)
                .stream()
                .map(ServiceLoader.Provider::get)
                .toList();
        List<CookingPackProvider> providers = ServiceLoader.load(CookingPackProvider.class)
                .stream()
                .map(ServiceLoader.Provider::get)
                .toList();
        JsonCookingPackLoader packLoader = new JsonCookingPackLoader();
        // A relative path, resolved against the process working directory.
        Path externalPacksPath = Path.of("config", "grunclevillagerai", "finestfood", "packs");
        // The report's errors are only logged further down, after the packs are installed, so a
        // broken file does not stop the other packs from loading.
        PackLoadReport report = packLoader.loadDirectory(externalPacksPath);

        // Use a de-duplicating map so packs visible through multiple discovery paths are only installed once.
        Map<CookingId, CookingFeaturePack> deduped = new LinkedHashMap<>();
        // The loop order sets precedence, because putIfAbsent keeps the first pack seen for an id.
        // A provider pack therefore beats a directly registered pack with the same id, which beats
        // a file pack. LinkedHashMap keeps that first-seen order for installation.
        for (CookingPackProvider provider : providers) {
            for (CookingFeaturePack featurePack : provider.featurePacks()) {
                deduped.putIfAbsent(featurePack.featurePackId(), featurePack);
            }
        }
        for (CookingFeaturePack featurePack : directFeaturePacks) {
            deduped.putIfAbsent(featurePack.featurePackId(), featurePack);
        }
        for (CookingFeaturePack featurePack : report.loadedPacks()) {
            deduped.putIfAbsent(featurePack.featurePackId(), featurePack);
        }

        List<CookingFeaturePack> discoveredPacks = List.copyOf(deduped.values());

        for (CookingFeaturePack pack : discoveredPacks) {
            service.installFeaturePack(pack);
        }
        for (String error : report.errors()) {
            LOGGER.warn("FinestFood external pack load warning: {}", error);
        }

        // In this summary, filePacks counts the file packs before merging, while loadedPacks
        // counts every pack after merging. The station, ingredient and dish counts are read after
        // all packs are installed.
        LOGGER.info(
            "FinestFood runtime bootstrapped with factory={} providers={} directFeaturePacks={} filePacks={} loadedPacks={} stations={} ingredients={} dishes={}",
            factory.name(),
                providers.size(),
                directFeaturePacks.size(),
            report.loadedPacks().size(),
            discoveredPacks.size(),
                service.stations().size(),
                service.ingredients().size(),
                service.dishes().size()
        );
        return new NeoForgeFinestFoodRuntime(service);
    }

    public CookingService cookingService() {
        return cookingService;
    }
}
