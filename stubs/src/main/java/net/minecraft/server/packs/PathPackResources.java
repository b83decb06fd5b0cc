// Stand-in for Minecraft's PathPackResources (not Mojang's code): a pack read from a folder.
package net.minecraft.server.packs;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.packs.repository.Pack;

public class PathPackResources {
    private final Path root;

    /**
     * location is dropped; the game's pack keeps it.
     */
    public PathPackResources(PackLocationInfo location, Path root) { this.root = root; }

    /** A file at the pack's top level (like pack.mcmeta), or null when it is not there. */
    public Path getRootResource(String... path) {
        Path p = root;
        for (String part : path) p = p.resolve(part);
        return Files.isRegularFile(p) ? p : null;
    }

    public record PathResourcesSupplier(Path content) implements Pack.ResourcesSupplier {
        @Override public PathPackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, content); }
    }
}
