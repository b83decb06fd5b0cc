// Stand-in for Cobblemon's Pokemon (not Cobblemon's code): one Pokémon (species, form, aspects, level and experience, stats, moves, health, friendship...) with its NBT form.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.CobblemonCosmeticItems;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.BenchedMoves;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.cosmetic.CosmeticItemDefinition;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Pokemon {
    public static final Companion Companion = new Companion();
    public static final int MAX_FRIENDSHIP = 255, MAX_IV = 31, MAX_EV = 252;
    private static final Random RANDOM = new Random();

    public static final class Companion {
        private Companion() {}
        /** The Pokémon saved in {@code tag}, or null when the tag holds none (no or unknown species). */
        public Pokemon loadFromNBT(RegistryAccess registryAccess, CompoundTag tag) { return load(registryAccess, tag); }
    }

    /** A non-volatile status condition (poison, burn, paralysis, sleep, freeze). */
    public record PersistentStatusContainer(String getName) {}

    /** A stat spread (IVs or EVs), read with {@code get(Stats)}. */
    public static final class StatValues {
        private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);
        private final int max;
        private StatValues(int max) { this.max = max; for (Stats s : Stats.values()) values.put(s, 0); }
        public Integer get(Stats stat) { return values.get(stat); }
        public void set(Stats stat, int value) { values.put(stat, Math.max(0, Math.min(max, value))); }
    }

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private final Set<String> forcedAspects = new LinkedHashSet<>();
    private Set<String> aspects = new LinkedHashSet<>();
    private boolean shiny;
    private Gender gender;
    private int level = 1, experience, friendship = 50, currentHealth;
    private Nature nature;
    private Ability ability;
    private final StatValues ivs = new StatValues(MAX_IV), evs = new StatValues(MAX_EV);
    private PersistentStatusContainer status;
    private final MoveSet moveSet = new MoveSet();
    private final BenchedMoves benchedMoves = new BenchedMoves();
    private CompoundTag persistentData = new CompoundTag();
    private ItemStack cosmeticItem = ItemStack.EMPTY, heldItem = ItemStack.EMPTY;
    private float scaleModifier = 1f;
    private String caughtBall = "cobblemon:poke_ball";
    private UUID originalTrainer;
    private String originalTrainerName;
    private transient PlayerPartyStore store;
    private transient PokemonEntity entity;

    /** A level-1 Pokémon of the first species, with random IVs, nature, gender and ability. */
    public Pokemon() {
        species = PokemonSpecies.getImplemented().get(0);
        for (Stats s : Stats.values()) ivs.set(s, RANDOM.nextInt(MAX_IV + 1));
        nature = Nature.all().get(RANDOM.nextInt(Nature.all().size()));
        gender = randomGender();
        updateAspects();
        ability = randomAbility();
        currentHealth = getMaxHealth();
    }

    private Gender randomGender() {
        float ratio = species.getMaleRatio();
        return ratio < 0 ? Gender.GENDERLESS : RANDOM.nextFloat() < ratio ? Gender.MALE : Gender.FEMALE;
    }

    private Ability randomAbility() {
        List<Ability> regular = form.getAbilities().stream().filter(a -> !a.isHidden()).toList();
        List<Ability> pool = regular.isEmpty() ? form.getAbilities() : regular;
        return pool.isEmpty() ? new Ability("noability", false) : pool.get(RANDOM.nextInt(pool.size()));
    }

    // ── identity, species, form and aspects ────────────────────────────────
    public UUID getUuid() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public Species getSpecies() { return species; }
    public FormData getForm() { return form; }

    /** Changes species: same level and experience, gender made valid, ability from the same slot, HP kept. */
    public void setSpecies(Species species) {
        if (species == null || species == this.species) return;
        this.species = species;
        float ratio = species.getMaleRatio();
        if (ratio < 0) gender = Gender.GENDERLESS;
        else if (gender == Gender.GENDERLESS || ratio == 0f && gender == Gender.MALE || ratio == 1f && gender == Gender.FEMALE) gender = randomGender();
        updateAspects();
        currentHealth = Math.min(currentHealth, getMaxHealth());
    }

    public Set<String> getAspects() { return aspects; }
    public Set<String> getForcedAspects() { return forcedAspects; }
    public void setForcedAspects(Set<String> aspects) { forcedAspects.clear(); forcedAspects.addAll(aspects); updateAspects(); }

    /** Recomputes aspects (forced ones, shiny, gender, cosmetic) and the form they select. */
    public void updateAspects() {
        Set<String> a = new LinkedHashSet<>(forcedAspects);
        if (shiny) a.add("shiny");
        if (gender == Gender.MALE) a.add("male"); else if (gender == Gender.FEMALE) a.add("female");
        CosmeticItemDefinition cosmetic = CobblemonCosmeticItems.findValidCosmeticForPokemonAndItem(null, this, cosmeticItem);
        if (cosmetic != null) a.addAll(cosmetic.getAspects());
        aspects = a;
        FormData previous = form;
        form = species.getForm(a);
        if (previous != null && previous != form && ability != null
                && form.getAbilities().stream().noneMatch(x -> x.getName().equals(ability.getName()))) {
            // the ability in the same slot of the new form (an evolution or a form change keeps the slot)
            int slot = 0;
            for (int i = 0; i < previous.getAbilities().size(); i++) if (previous.getAbilities().get(i).getName().equals(ability.getName())) slot = i;
            List<Ability> now = form.getAbilities();
            if (!now.isEmpty()) ability = now.get(Math.min(slot, now.size() - 1));
        }
    }

    public boolean getShiny() { return shiny; }
    public void setShiny(boolean shiny) { this.shiny = shiny; updateAspects(); }
    public Gender getGender() { return gender; }
    public void setGender(Gender gender) { this.gender = gender; updateAspects(); }
    public List<ElementalType> getTypes() { return form.getTypes(); }
    public ElementalType getPrimaryType() { return form.getPrimaryType(); }
    public ElementalType getSecondaryType() { return form.getSecondaryType(); }
    public float getScaleModifier() { return scaleModifier; }
    public void setScaleModifier(float scaleModifier) { this.scaleModifier = scaleModifier; }
    public Nature getNature() { return nature; }
    public void setNature(Nature nature) { if (nature != null) this.nature = nature; }
    public Ability getAbility() { return ability; }
    public void setAbility(Ability ability) { if (ability != null) this.ability = ability; }
    public void setCaughtBall(String ball) { caughtBall = ball; }

    // ── ownership and the entity ───────────────────────────────────────────
    public void setStore(PlayerPartyStore store) { this.store = store; }
    public UUID getOwnerUUID() { return store == null ? null : store.getPlayerUUID(); }
    public ServerPlayer getOwnerPlayer() { return store == null ? null : store.getPlayer(); }
    public boolean isWild() { return getOwnerUUID() == null; }
    public UUID getOriginalTrainer() { return originalTrainer; }
    public String getOriginalTrainerName() { return originalTrainerName; }
    public void setOriginalTrainer(UUID id, String name) { originalTrainer = id; originalTrainerName = name; }
    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    // ── level, experience, friendship ──────────────────────────────────────
    public int getLevel() { return level; }
    /** Sets the level (1-100) and the experience to that level's start; HP rises by what the max HP gains. */
    public void setLevel(int level) {
        int oldMax = getMaxHealth();
        this.level = Math.max(1, Math.min(100, level));
        experience = species.getExperienceGroup().getExperience(this.level);
        adjustHealthForNewMax(oldMax);
    }
    private void adjustHealthForNewMax(int oldMax) {
        if (currentHealth > 0) currentHealth = Math.max(1, Math.min(getMaxHealth(), currentHealth + getMaxHealth() - oldMax));
    }
    public int getExperience() { return experience; }
    public int getExperienceToNextLevel() {
        return level >= 100 ? 0 : species.getExperienceGroup().getExperience(level + 1) - experience;
    }
    /** Adds experience (capped at level 100's); each level gained teaches that level's moves. Returns the levels gained. */
    public int addExperience(ExperienceSource source, int xp) {
        if (xp <= 0) return 0;
        return setExperienceAndUpdateLevel((int) Math.min(Integer.MAX_VALUE, (long) experience + xp));
    }
    /** Sets the experience and the level it means; returns the levels gained. */
    public int setExperienceAndUpdateLevel(int xp) {
        int cap = species.getExperienceGroup().getExperience(100);
        experience = Math.max(0, Math.min(cap, xp));
        int oldLevel = level, oldMax = getMaxHealth();
        level = species.getExperienceGroup().getLevel(experience);
        adjustHealthForNewMax(oldMax);
        for (int l = oldLevel + 1; l <= level; l++)
            for (MoveTemplate t : form.getMoves().getLevelUpMovesAt(l)) learnMove(t);
        return level - oldLevel;
    }
    public int getFriendship() { return friendship; }
    public void setFriendship(int value) { friendship = Math.max(0, Math.min(MAX_FRIENDSHIP, value)); }
    /** Adds friendship, kept within 0-255; true if it changed. */
    public boolean incrementFriendship(int amount, boolean coerceSafe) {
        // coerceSafe is ignored in this stub, which always clamps and returns true only when the
        // value changed. In Cobblemon, coerceSafe false makes an out-of-range sum leave friendship
        // unchanged and return false.
        int before = friendship;
        setFriendship(friendship + amount);
        return friendship != before;
    }

    // ── stats and health ───────────────────────────────────────────────────
    public StatValues getIvs() { return ivs; }
    public StatValues getEvs() { return evs; }
    /** The stat at the current level: HP = ⌊(2B+IV+⌊EV/4⌋)·L/100⌋+L+10, others = ⌊(⌊(2B+IV+⌊EV/4⌋)·L/100⌋+5)·nature⌋. */
    public int getStat(Stats stat) {
        int base = form.getBaseStats().getOrDefault(stat, 1);
        int core = (2 * base + ivs.get(stat) + evs.get(stat) / 4) * level / 100;
        if (stat == Stats.HP) return core + level + 10;
        return (int) Math.floor((core + 5) * nature.modifier(stat));
    }
    public int getMaxHealth() { return getStat(Stats.HP); }
    public int getCurrentHealth() { return currentHealth; }
    public void setCurrentHealth(int health) { currentHealth = Math.max(0, Math.min(getMaxHealth(), health)); }
    public boolean isFainted() { return currentHealth <= 0; }
    public PersistentStatusContainer getStatus() { return status; }
    public void setStatus(PersistentStatusContainer status) { this.status = status; }
    /** Full HP, no status, all PP. */
    public void heal() { currentHealth = getMaxHealth(); status = null; moveSet.heal(); }

    // ── moves ──────────────────────────────────────────────────────────────
    public MoveSet getMoveSet() { return moveSet; }
    public BenchedMoves getBenchedMoves() { return benchedMoves; }
    /** Fills the move set from the level-up moves known by now (the latest four, or the first four); the rest stay benched. */
    public void initializeMoveset(boolean preferLatest) {
        List<MoveTemplate> known = new ArrayList<>(form.getMoves().getLevelUpMovesUpTo(level));
        moveSet.clear();
        int from = preferLatest ? Math.max(0, known.size() - MoveSet.MOVE_COUNT) : 0;
        for (int i = 0; i < known.size(); i++) {
            MoveTemplate t = known.get(i);
            if (i >= from && moveSet.hasSpace()) { moveSet.add(t.create()); benchedMoves.remove(t); }
            else benchedMoves.add(new BenchedMove(t, 0));
        }
    }
    /** Learns a move: into a free slot, else onto the bench; nothing if already known. */
    public void learnMove(MoveTemplate t) {
        for (Move m : moveSet) if (m.getTemplate() == t) return;
        if (benchedMoves.contains(t)) return;
        if (moveSet.hasSpace()) moveSet.add(t.create()); else benchedMoves.add(new BenchedMove(t, 0));
    }

    // ── evolutions, items, data ────────────────────────────────────────────
    public List<Evolution> getEvolutions() { return form.getEvolutions(); }
    public CompoundTag getPersistentData() { return persistentData; }
    public ItemStack getCosmeticItem() { return cosmeticItem; }
    public void setCosmeticItem(ItemStack stack) { cosmeticItem = stack == null ? ItemStack.EMPTY : stack; updateAspects(); }
    public ItemStack heldItem() { return heldItem; }

    // ── NBT ────────────────────────────────────────────────────────────────
    public CompoundTag saveToNBT(RegistryAccess registryAccess, CompoundTag nbt) {
        nbt.putUUID("UUID", uuid);
        nbt.putString("Species", species.getResourceIdentifier().toString());
        ListTag forced = new ListTag();
        forcedAspects.forEach(a -> forced.add(StringTag.valueOf(a)));
        nbt.put("ForcedAspects", forced);
        nbt.putInt("Level", level);
        nbt.putInt("Experience", experience);
        nbt.putInt("Friendship", friendship);
        nbt.putBoolean("Shiny", shiny);
        nbt.putString("Gender", gender.name());
        nbt.putString("Nature", nature.getName().toString());
        CompoundTag ab = new CompoundTag();
        ab.putString("AbilityName", ability.getName());
        ab.putBoolean("Hidden", ability.isHidden());
        nbt.put("Ability", ab);
        CompoundTag iv = new CompoundTag(), ev = new CompoundTag();
        for (Stats s : Stats.values()) { iv.putInt(s.getShowdownId(), ivs.get(s)); ev.putInt(s.getShowdownId(), evs.get(s)); }
        nbt.put("IVs", iv);
        nbt.put("EVs", ev);
        nbt.putInt("Health", currentHealth);
        if (status != null) nbt.putString("Status", status.getName());
        ListTag moves = new ListTag();
        for (Move m : moveSet.getMovesWithNulls()) {
            CompoundTag mt = new CompoundTag();
            if (m != null) {
                mt.putString("MoveName", m.getName());
                mt.putInt("MovePP", m.getCurrentPp());
                mt.putInt("RaisedPPStages", m.getRaisedPpStages());
            }
            moves.add(mt);
        }
        nbt.put("MoveSet", moves);
        ListTag benched = new ListTag();
        for (BenchedMove b : benchedMoves) {
            CompoundTag bt = new CompoundTag();
            bt.putString("MoveName", b.getMoveTemplate().getName());
            bt.putInt("PPRaisedStages", b.getPpRaisedStages());
            benched.add(bt);
        }
        nbt.put("BenchedMoves", benched);
        nbt.put("PersistentData", persistentData.copy());
        if (!cosmeticItem.isEmpty()) nbt.put("CosmeticItem", cosmeticItem.save(registryAccess));
        if (!heldItem.isEmpty()) nbt.put("HeldItem", heldItem.save(registryAccess));
        nbt.putFloat("ScaleModifier", scaleModifier);
        nbt.putString("CaughtBall", caughtBall);
        if (originalTrainer != null) nbt.putUUID("OriginalTrainer", originalTrainer);
        if (originalTrainerName != null) nbt.putString("OriginalTrainerName", originalTrainerName);
        return nbt;
    }

    private static Pokemon load(RegistryAccess registryAccess, CompoundTag nbt) {
        if (nbt == null || !nbt.contains("Species")) return null;
        Species species = PokemonSpecies.getByName(nbt.getString("Species"));
        if (species == null) return null;
        Pokemon p = new Pokemon();
        if (nbt.hasUUID("UUID")) p.uuid = nbt.getUUID("UUID");
        p.species = species;
        ListTag forced = nbt.getList("ForcedAspects", Tag.TAG_STRING);
        for (int i = 0; i < forced.size(); i++) p.forcedAspects.add(forced.getString(i));
        p.shiny = nbt.getBoolean("Shiny");
        try { p.gender = Gender.valueOf(nbt.getString("Gender")); } catch (IllegalArgumentException e) { p.gender = p.randomGender(); }
        if (nbt.contains("CosmeticItem")) p.cosmeticItem = ItemStack.parseOptional(registryAccess, nbt.getCompound("CosmeticItem"));
        if (nbt.contains("HeldItem")) p.heldItem = ItemStack.parseOptional(registryAccess, nbt.getCompound("HeldItem"));
        p.updateAspects();
        p.level = Math.max(1, Math.min(100, nbt.getInt("Level")));
        p.experience = nbt.contains("Experience") ? nbt.getInt("Experience") : species.getExperienceGroup().getExperience(p.level);
        p.friendship = nbt.contains("Friendship") ? nbt.getInt("Friendship") : p.friendship;
        p.setNature(Nature.byName(nbt.getString("Nature")));
        CompoundTag ab = nbt.getCompound("Ability");
        p.ability = ab.contains("AbilityName") ? new Ability(ab.getString("AbilityName"), ab.getBoolean("Hidden")) : p.randomAbility();
        CompoundTag iv = nbt.getCompound("IVs"), ev = nbt.getCompound("EVs");
        for (Stats s : Stats.values()) {
            if (iv.contains(s.getShowdownId())) p.ivs.set(s, iv.getInt(s.getShowdownId()));
            p.evs.set(s, ev.getInt(s.getShowdownId()));
        }
        p.currentHealth = nbt.contains("Health") ? Math.max(0, Math.min(p.getMaxHealth(), nbt.getInt("Health"))) : p.getMaxHealth();
        p.status = nbt.contains("Status") ? new PersistentStatusContainer(nbt.getString("Status")) : null;
        ListTag moves = nbt.getList("MoveSet", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(MoveSet.MOVE_COUNT, moves.size()); i++) {
            CompoundTag mt = moves.getCompound(i);
            MoveTemplate t = Moves.getByName(mt.getString("MoveName"));
            if (t != null) p.moveSet.setMove(i, new Move(t, mt.getInt("MovePP"), mt.getInt("RaisedPPStages")));
        }
        ListTag benched = nbt.getList("BenchedMoves", Tag.TAG_COMPOUND);
        for (int i = 0; i < benched.size(); i++) {
            MoveTemplate t = Moves.getByName(benched.getCompound(i).getString("MoveName"));
            if (t != null) p.benchedMoves.add(new BenchedMove(t, benched.getCompound(i).getInt("PPRaisedStages")));
        }
        p.persistentData = nbt.getCompound("PersistentData").copy();
        p.scaleModifier = nbt.contains("ScaleModifier") ? nbt.getFloat("ScaleModifier") : 1f;
        if (nbt.contains("CaughtBall")) p.caughtBall = nbt.getString("CaughtBall");
        if (nbt.hasUUID("OriginalTrainer")) p.originalTrainer = nbt.getUUID("OriginalTrainer");
        if (nbt.contains("OriginalTrainerName")) p.originalTrainerName = nbt.getString("OriginalTrainerName");
        return p;
    }

    @Override public String toString() { return species.getName() + " Lv." + level + " " + currentHealth + "/" + getMaxHealth() + " HP"; }
}
