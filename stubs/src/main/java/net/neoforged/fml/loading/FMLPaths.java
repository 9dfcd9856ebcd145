// Stand-in for NeoForge's FMLPaths (host): the game directory is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.function.Supplier;

public enum FMLPaths implements Supplier<Path> {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    @Override
    public Path get() {
        return Path.of(relative);
    }
}
