// Stand-in for Minecraft's Pack (not Mojang's code): a pack known to the repository, with the description and format from its pack.mcmeta.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class Pack {
    public enum Position { TOP, BOTTOM }

    public interface ResourcesSupplier { PathPackResources openPrimary(PackLocationInfo location); }

    private final PackLocationInfo location;
    private final String description;
    private final int packFormat;

    private Pack(PackLocationInfo location, String description, int packFormat) {
        this.location = location;
        this.description = description; this.packFormat = packFormat;
    }

    /** Reads pack.mcmeta ("pack": description, pack_format); null when it is missing or unreadable, as the game logs and skips it. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selection) {
        Path meta = resources.openPrimary(location).getRootResource("pack.mcmeta");
        if (meta == null) return null;
        try {
            JsonObject pack = JsonParser.parseString(Files.readString(meta)).getAsJsonObject().getAsJsonObject("pack");
            if (pack == null) return null;
            // A description given as a JSON text object or array is kept here as its raw JSON
            // string, where Minecraft parses it into a chat component.
            String desc = !pack.has("description") ? "" : pack.get("description").isJsonPrimitive()
                    ? pack.get("description").getAsString() : pack.get("description").toString();
            return new Pack(location, desc, pack.has("pack_format") ? pack.get("pack_format").getAsInt() : 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() { return location.id(); }
    public String getDescription() { return description; }

    @Override public String toString() { return getId() + " (" + location.title().getString() + ", " + location.source() + ", format " + packFormat + ")"; }
}
