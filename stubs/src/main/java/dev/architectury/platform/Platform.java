// Stand-in for Architectury's Platform (not Architectury's code): the config folder and the loaded mods are host settings.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class Platform {
    /** The host's config folder: config/ under the working directory unless the setting "standin.config" names another. */
    public static Path configFolder = Path.of(System.getProperty("standin.config", "config"));
    /** Mod ids that count as loaded: a host setting, "standin.mods" adds ids at start, the console's "mod" verb later. */
    public static final Set<String> LOADED_MODS = new HashSet<>(Set.of("minecraft", "neoforge", "architectury", "cobblemon", "cobblemon_synchro_machine"));

    static {
        for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) LOADED_MODS.add(id.strip());
    }

    private Platform() {}

    public static Path getConfigFolder() { return configFolder; }

    public static boolean isModLoaded(String id) { return LOADED_MODS.contains(id); }
}
