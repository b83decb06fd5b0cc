// Stand-in for Cobblemon's ActionEffects (not Cobblemon's code): move timelines by id, read from standin/cobblemon/action_effects.json (empty without it).
package com.cobblemon.mod.common.api.moves.animations;

import com.cobblemon.mod.common.api.moves.animations.keyframes.ActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.EntityParticlesActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.EntitySoundActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.ParallelActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.SequenceActionEffectKeyframe;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class ActionEffects {
    public static final ActionEffects INSTANCE = new ActionEffects();
    private Map<ResourceLocation, ActionEffectTimeline> actionEffects;

    private ActionEffects() {}

    public synchronized Map<ResourceLocation, ActionEffectTimeline> getActionEffects() {
        if (actionEffects != null) return actionEffects;
        Map<ResourceLocation, ActionEffectTimeline> map = new LinkedHashMap<>();
        var in = ActionEffects.class.getClassLoader().getResourceAsStream("standin/cobblemon/action_effects.json");
        // A missing file gives an empty map in this stub, so no move has a timeline, unlike
        // Cobblemon, which loads action effects from its resources.
        if (in != null) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet())
                if (!e.getKey().startsWith("_")) map.put(ResourceLocation.parse(e.getKey()), new ActionEffectTimeline(keyframes(e.getValue().getAsJsonArray())));
        }
        return actionEffects = Collections.unmodifiableMap(map);
    }

    /** {"particles": id, "locators": [...]} | {"sound": id} | {"parallel": [...]} | {"sequence": [...]}. */
    private static List<ActionEffectKeyframe> keyframes(JsonArray array) {
        List<ActionEffectKeyframe> out = new ArrayList<>();
        for (JsonElement el : array) {
            JsonObject o = el.getAsJsonObject();
            // Only four keyframe kinds are built, and an object with none of these keys is skipped
            // without error; Cobblemon's timelines support more kinds than these.
            if (o.has("particles")) {
                List<String> locators = new ArrayList<>();
                if (o.has("locators")) o.getAsJsonArray("locators").forEach(l -> locators.add(l.getAsString()));
                out.add(new EntityParticlesActionEffectKeyframe(o.get("particles").getAsString(), locators));
            } else if (o.has("sound")) out.add(new EntitySoundActionEffectKeyframe(o.get("sound").getAsString()));
            else if (o.has("parallel")) out.add(new ParallelActionEffectKeyframe(keyframes(o.getAsJsonArray("parallel"))));
            else if (o.has("sequence")) out.add(new SequenceActionEffectKeyframe(keyframes(o.getAsJsonArray("sequence"))));
        }
        return out;
    }
}
