// Stand-in for Cobblemon's VaryingModelRepository (not the original code): makes a species' posable model (poses, bones, animations) from its data.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;

public class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    /** Poser factories by id; the host has one, which shapes a model from the species' data. */
    private final Map<ResourceLocation, Function<Species, PosableModel>> posers = new HashMap<>();
    private final Map<String, PosableModel> models = new HashMap<>();

    private VaryingModelRepository() {
        posers.put(ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon"), VaryingModelRepository::build);
    }

    public Map<ResourceLocation, Function<Species, PosableModel>> getPosers() { return posers; }

    /** The model for a species and aspects; one shared instance per variation, as the game keeps them. */
    public PosableModel getPoser(Species species, Set<String> aspects) {
        String key = species.getName().toLowerCase(Locale.ROOT) + new TreeSet<>(aspects);
        return models.computeIfAbsent(key, k -> posers.values().iterator().next().apply(species));
    }

    /**
     * This stub invents bones, poses and animation names from the species name and whether it can
     * fly, unlike Cobblemon, which loads models, posers and animations from resource files.
     */
    private static PosableModel build(Species species) {
        String n = species.getName().toLowerCase(Locale.ROOT);
        boolean flies = species.getBehaviour().getMoving().getFly().getCanFly();
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String p : flies ? List.of("head", "body", "wing_left", "wing_right") : List.of("head", "body", "arm_left", "arm_right"))
            parts.put(p, new ModelPart(p));
        Map<String, Pose> poses = new LinkedHashMap<>();
        SimpleQuirk blink = new SimpleQuirk("blink",
                s -> List.<ActiveAnimation>of(new BedrockActiveAnimation(new BedrockAnimation("animation." + n + ".blink", 0.5f))));
        pose(poses, n, "standing", 2f, blink, PoseType.STAND);
        pose(poses, n, "walking", 1f, null, PoseType.WALK);
        pose(poses, n, "battle-standing", 2f, blink, PoseType.STAND);
        pose(poses, n, "sleep", 3f, null, PoseType.SLEEP);
        pose(poses, n, "floating", 2f, null, PoseType.FLOAT);
        pose(poses, n, "swimming", 1f, null, PoseType.SWIM);
        Set<String> anims = new LinkedHashSet<>(List.of("cry", "physical", "special", "status", "recoil", "faint"));
        if (flies) {
            pose(poses, n, "hover", 1f, null, PoseType.HOVER);
            pose(poses, n, "fly", 1f, null, PoseType.FLY, PoseType.GLIDE);
            anims.addAll(List.of("air_physical", "air_special", "air_status"));
        }
        return new PosableModel(n, poses, parts, anims);
    }

    private static void pose(Map<String, Pose> poses, String n, String name, float length, SimpleQuirk quirk, PoseType... types) {
        poses.put(name, new Pose(name, Set.of(types),
                new PoseAnimation[] { new BedrockPoseAnimation(new BedrockAnimation("animation." + n + "." + name, length)) },
                quirk == null ? new ModelQuirk<?>[0] : new ModelQuirk<?>[] { quirk }));
    }
}
