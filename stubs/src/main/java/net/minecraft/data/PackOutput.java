// Stand-in for Minecraft's PackOutput (host): the output root folder of a data run and its data-pack paths.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    /** Paths of one kind of data file: data/<namespace>/<kind>/<path>.json. */
    public PathProvider createPathProvider(String kind) {
        // Always the data folder; Minecraft's takes a target argument.
        return new PathProvider(outputFolder.resolve("data"), kind);
    }

    public record PathProvider(Path root, String kind) {
        public Path json(Identifier id) {
            return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + ".json");
        }
    }
}
