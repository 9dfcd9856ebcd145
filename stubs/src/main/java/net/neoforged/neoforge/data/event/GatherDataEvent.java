// Stand-in for NeoForge's GatherDataEvent (host): fired on the mod bus by a data run; mods create their providers,
// then the host runs them (runProviders) and they write their files under the run's output folder.
package net.neoforged.neoforge.data.event;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.Event;

public abstract class GatherDataEvent extends Event {
    private final PackOutput output;
    /**
     * Always an empty lookup here; NeoForge supplies the built registries.
     */
    private final CompletableFuture<HolderLookup.Provider> lookupProvider =
            CompletableFuture.completedFuture(new HolderLookup.Provider() {
            });
    private final List<DataProvider> providers = new ArrayList<>();

    protected GatherDataEvent(Path outputFolder) {
        this.output = new PackOutput(outputFolder);
    }

    public <T extends DataProvider> T createProvider(DataProviderFromOutputLookup<T> factory) {
        T provider = factory.create(output, lookupProvider);
        providers.add(provider);
        return provider;
    }

    /** Host: runs every created provider in order and returns the files they wrote. */
    public List<Path> runProviders() {
        List<Path> written = new ArrayList<>();
        // Files are always rewritten here; NeoForge's cache skips unchanged ones.
        CachedOutput cache = (path, data) -> {
            Files.createDirectories(path.getParent());
            Files.write(path, data);
            written.add(path);
        };
        for (DataProvider provider : providers) {
            provider.run(cache).join();
        }
        return List.copyOf(written);
    }

    @FunctionalInterface
    public interface DataProviderFromOutputLookup<T extends DataProvider> {
        T create(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider);
    }

    public static class Client extends GatherDataEvent {
        public Client(Path outputFolder) {
            super(outputFolder);
        }
    }

    public static class Server extends GatherDataEvent {
        public Server(Path outputFolder) {
            super(outputFolder);
        }
    }
}
