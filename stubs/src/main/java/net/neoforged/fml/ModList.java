// Stand-in for NeoForge's ModList (not NeoForge's code): finds a mod's file through the META-INF/neoforge.mods.toml on the classpath.
package net.neoforged.fml;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    /** The file that declares this mod id, or null if no mod on the classpath does. */
    public ModFileInfo getModFileById(String modId) {
        Pattern declares = Pattern.compile("modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"");
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                String toml;
                try (InputStream in = url.openStream()) { toml = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                if (declares.matcher(toml).find()) return new ModFileInfo(new ModFile(toPath(url.toURI()).getParent().getParent()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the mods list", e);
        }
        return null;
    }

    private static Path toPath(URI uri) throws java.io.IOException {
        if ("jar".equals(uri.getScheme())) {
            try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
        }
        return Path.of(uri);
    }

    public record ModFileInfo(ModFile file) {
        public ModFile getFile() { return file; }
    }

    /** A mod's file: its resources live under the root. */
    public record ModFile(Path root) {
        public Path findResource(String... path) {
            Path p = root;
            for (String part : path) p = p.resolve(part);
            return p;
        }
    }
}
