/*
 * Shows a client-side starter picker: a searchable, scrollable list of species names on the left,
 * and a model preview with gender, form and shiny controls on the right. Selecting a row by click
 * or arrow key runs through selectStarter. It works out the gender rule and the pickable forms,
 * then rebuilds the gender buttons, the form/shiny buttons and the preview model in that order.
 * The layout coordinates computed in init are shared state read by render, the input handlers and
 * every rebuild method, so init must run before any of them. Confirming sends the species, gender
 * name, shiny flag and form name to the server and closes the screen; Escape cannot close it.
 */
package caltaro.synchro.screen;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.SynchroStarterConfig;
import caltaro.synchro.client.gui.SynchroButton;
import caltaro.synchro.client.gui.SynchroGui;
import caltaro.synchro.client.gui.SynchroTextures;
import caltaro.synchro.network.SynchroChooseStarterPayload;

/**
 * Synchro-owned starter selection screen.
 *
 * <p>Left  : scrollable starter list (160 px wide, always visible)
 * Right : preview panel (160 px wide) showing the selected starter and its options
 * The whole layout is centred as a single unit and sized to fill the available
 * height so the list shows as many entries as possible.
 */
public class SynchroStarterScreen extends Screen {

    // Layout constants
    private static final int LIST_W    = 160;
    private static final int PREVIEW_W = 160;
    /**
     * Height of one list row, and the divisor that turns a panel height into a visible row count
     * and a click offset into a row.
     */
    private static final int ROW_H     = 14;
    private static final int MODEL_SIZE = 100;
    private static final int MIN_PANEL_H = 170; // keeps 12 visible rows
    /**
     * Upper bound for panelH, giving at most 224 / 14 = 16 visible rows however tall the window
     * is.
     */
    private static final int MAX_PANEL_H = 224;

    // Computed in init()
    private int panelH       = MIN_PANEL_H;
    /**
     * Number of rows the list can draw; recomputed in init from panelH and used by render, scroll
     * and selectStarter to keep the selection in view.
     */
    private int maxVisible   = 12;

    // Starter data
    private final List<String>   allStarters;
    /**
     * Subset of allStarters that matches the current search, kept in the original order;
     * scrollOffset and selectedIdx index into this list, not allStarters.
     */
    private final List<String>   filtered = new ArrayList<>();
    /**
     * Index in filtered of the first drawn row; scroll keeps it between 0 and filtered.size() -
     * maxVisible.
     */
    private int    scrollOffset  = 0;
    /**
     * -1 when nothing is selected or when the search hides the selected name.
     */
    private int    selectedIdx   = -1;
    /**
     * Stays set when a search hides the row, so the preview and confirm button keep working.
     */
    private String selectedName  = null;
    private Gender selectedGender = Gender.MALE;
    /**
     * True only when the species can be either gender; male and female buttons then replace the
     * static gender label.
     */
    private boolean showGenderChoice = false;
    private boolean selectedShiny    = false;
    /**
     * Forms offered for the selected species; when non-empty, index 0 is the standard form, and
     * selectedFormIdx indexes into this list.
     */
    private final List<FormData> availableForms = new ArrayList<>();
    private int selectedFormIdx = 0;
    /**
     * Top of the form/shiny button row; set in init and read by rebuildFormAndShinyButtons, with
     * the confirm button 20 px below it.
     */
    private int ctrlRowY;

    // Widgets
    private EditBox     searchBox;
    private ModelWidget previewWidget;
    private Button      confirmButton;
    private @Nullable Button maleButton;
    private @Nullable Button femaleButton;
    private @Nullable Button shinyButton;
    private @Nullable Button formButton;

    // Computed layout coords (set in init)
    private int listX, listY;
    private int previewX, previewY;

    /**
     * Copies the incoming list so later changes to the caller's list don't reach the screen; the
     * filtered view starts as the full list.
     */
    public SynchroStarterScreen(List<String> starters) {
        super(Component.literal("Choose Your Starter Pokémon!"));
        this.allStarters = new ArrayList<>(starters);
        this.filtered.addAll(starters);
    }

    // ------------------------------------------------------------------
    // Init
    // ------------------------------------------------------------------
    @Override
    protected void init() {
        int centerX = this.width / 2;

        // List and preview side by side, plus a gap.
        int totalW = LIST_W + 16 + PREVIEW_W;
        int ABOVE = 18;      // title space above the panels
        int BELOW = 46;      // reserve below the panels for the control rows
        int LIST_DROP = 30;  // list sits below the search box

        // Scale the list panel to fill whatever height is available.
        int budget = this.height - ABOVE - BELOW - 16 - LIST_DROP;
        // Example: a 300 px tall window gives budget 300 - 110 = 190, inside the 170..224 clamp,
        // so panelH is 190 and maxVisible is 190 / 14 = 13; a shorter window still gets a panelH
        // of 170.
        panelH     = Math.max(MIN_PANEL_H, Math.min(MAX_PANEL_H, budget));
        maxVisible = Math.max(4, panelH / ROW_H);

        // Centre the two-panel row horizontally
        listX    = centerX - totalW / 2;
        // totalW is 336, so listX = centerX - 168, and the preview starts after the list plus a 16
        // px gap.
        previewX = listX + LIST_W + 16;

        // Centre the whole block vertically, keeping at least 6 px from the top.
        int lowest = Math.max(LIST_DROP + panelH, panelH + BELOW);
        int top    = Math.max(6, (this.height - (ABOVE + lowest)) / 2);
        previewY   = top + ABOVE;
        listY      = previewY + LIST_DROP;

        // Search box — directly above the list
        searchBox = new EditBox(this.font, listX, listY - 24, LIST_W, 18,
                Component.literal("Search..."));
        searchBox.setMaxLength(40);
        searchBox.setHint(Component.literal("Search Pokémon...").withStyle(ChatFormatting.DARK_GRAY));
        searchBox.setResponder(this::onSearchChanged);
        this.addRenderableWidget(searchBox);

        // Control rows — below the preview panel, clamped to the bottom reserve
        ctrlRowY = Math.min(previewY + panelH + 6, this.height - BELOW - 2);
        int confirmY = ctrlRowY + 20;
        confirmButton = new SynchroButton(previewX, confirmY, PREVIEW_W, 20,
                Component.literal(selectedName == null ? "Select Pokémon" : "Select " + capitalise(selectedName) + "!")
                        .withStyle(ChatFormatting.GREEN),
                btn -> confirmChoice());
        confirmButton.active = selectedName != null; // a selection is kept when the screen is resized
        this.addRenderableWidget(confirmButton);

        // Rebuild preview if we already had a selection on resize
        if (selectedName != null) {
            // Screen drops its widgets before init runs again, so the gender, form/shiny and
            // preview widgets are recreated at the new coordinates; the preview comes last because
            // it reads the gender and form chosen earlier.
            rebuildGenderButtons();
            rebuildFormAndShinyButtons();
            rebuildPreview();
        }
    }

    // ------------------------------------------------------------------
    // Background — suppressed; render() draws everything directly
    // ------------------------------------------------------------------
    @Override
    public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) { }

    // Prevent ESC from bypassing the mandatory selection flow
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    // ------------------------------------------------------------------
    // Render
    // ------------------------------------------------------------------
    @Override
    public void render(GuiGraphics ctx, int mx, int my, float delta) {
        // renderBackground is empty, so this fill over the whole window is the only backdrop
        // behind the panels.
        ctx.fillGradient(0, 0, this.width, this.height, 0xC8101010, 0xD8101010);

        // Title
        ctx.drawCenteredString(this.font,
                Component.literal("Choose Your Starter Pokémon!")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                this.width / 2, listY - 48, 0xFFFFFF);

        // Insets (drawn before rows so rows sit on top)
        SynchroGui.panel(ctx, SynchroTextures.PANEL_INSET, listX - 2, listY - 2,
                LIST_W + 4, panelH + 4, 64, 64, 18);
        SynchroGui.panel(ctx, SynchroTextures.PANEL_INSET, previewX - 2, previewY - 2,
                PREVIEW_W + 4, panelH + 4, 64, 64, 18);

        // Starter rows
        int visibleCount = Math.min(maxVisible, filtered.size() - scrollOffset);
        for (int i = 0; i < visibleCount; i++) {
            int realIdx = i + scrollOffset;
            String name = filtered.get(realIdx);
            int rowY    = listY + i * ROW_H;
            // Selection is compared by index into filtered, so a selected name hidden by the
            // search (selectedIdx -1) highlights no row.
            boolean selected  = realIdx == selectedIdx;
            boolean rowHover  = mx >= listX && mx < listX + LIST_W
                             && my >= rowY  && my < rowY  + ROW_H;

            if (selected) {
                SynchroGui.panel(ctx, SynchroTextures.STARTER_ROW_SELECTED,
                        listX, rowY, LIST_W, ROW_H, 32, 16, 4);
            } else if (rowHover) {
                SynchroGui.panel(ctx, SynchroTextures.STARTER_ROW,
                        listX, rowY, LIST_W, ROW_H, 32, 16, 4);
            }

            // Name
            String prefix = selected ? "▶ " : "  ";
            String display = capitalise(name);
            ctx.drawString(this.font, Component.literal(prefix + display),
                    listX + 4, rowY + 3, 0xFFFFFF);

            // Type icons — right-aligned
            Species species = SynchroStarterConfig.resolveSpecies(name);
            if (species != null) {
                ElementalType primary   = species.getPrimaryType();
                ElementalType secondary = species.getSecondaryType();
                // Icons are scaled down to fit the row height; a second type is
                // drawn 9 px to the right of the first.
                int iconR = listX + LIST_W - 22;
                int iconY = rowY + 2;
                if (secondary == null) {
                    // A lone type is shifted 4 px right so it sits near the centre of where a pair
                    // would be drawn.
                    new TypeIcon(iconR + 4, iconY, primary, null, false, true, 0f, 0f, 0.65f).render(ctx);
                } else {
                    new TypeIcon(iconR, iconY, primary, null, false, true, 0f, 0f, 0.65f).render(ctx);
                    new TypeIcon(iconR + 9, iconY, secondary, null, false, true, 0f, 0f, 0.65f).render(ctx);
                }
            }
        }

        // Scroll indicator
        if (filtered.size() > maxVisible) {
            // Shows the count up to the last visible row, e.g. 30 matches, 12 visible and
            // scrollOffset 18 give "30 / 30".
            String scrollInfo = (scrollOffset + maxVisible) + " / " + filtered.size();
            ctx.drawString(this.font, Component.literal(scrollInfo).withStyle(ChatFormatting.GRAY),
                    listX + LIST_W - this.font.width(scrollInfo) - 2, listY + panelH + 2, 0xAAAAAA);
        }

        // Preview panel labels
        if (selectedName != null) {
            Species species = SynchroStarterConfig.resolveSpecies(selectedName);
            // If the stored name does not resolve, the preview area shows no labels, only whatever
            // widgets exist.
            if (species != null) {
                // Labels sit below the model
                int labelY = previewY + MODEL_SIZE + 10;
                ctx.drawCenteredString(this.font,
                        Component.literal(capitalise(selectedName))
                                .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD),
                        previewX + PREVIEW_W / 2, labelY, 0xFFFFFF);

                // The level text is fixed; rebuildPreview also builds the preview Pokémon at level
                // 5.
                ctx.drawCenteredString(this.font,
                        Component.literal("Level 5").withStyle(ChatFormatting.YELLOW),
                        previewX + PREVIEW_W / 2, labelY + 12, 0xFFFFFF);

                // Type icons
                ElementalType primary   = species.getPrimaryType();
                ElementalType secondary = species.getSecondaryType();
                int tcx = previewX + PREVIEW_W / 2;
                int tcy = labelY + 26;
                if (secondary == null) {
                    new TypeIcon(tcx, tcy, primary, null, true, false, 0f, 0f, 1.0f).render(ctx);
                } else {
                    new TypeIcon(tcx - 9, tcy, primary, null, true, false, 0f, 0f, 1.0f).render(ctx);
                    new TypeIcon(tcx + 9, tcy, secondary, null, true, false, 0f, 0f, 1.0f).render(ctx);
                }

                // Gender label (static, non-interactive hint — hidden for gender-select starters)
                if (!showGenderChoice && selectedGender != Gender.GENDERLESS) {
                    String gLabel = selectedGender == Gender.MALE ? "♂ Male" : "♀ Female";
                    ChatFormatting gFmt = selectedGender == Gender.MALE
                            ? ChatFormatting.AQUA : ChatFormatting.LIGHT_PURPLE;
                    ctx.drawCenteredString(this.font,
                            Component.literal(gLabel).withStyle(gFmt),
                            previewX + PREVIEW_W / 2, labelY + 42, 0xFFFFFF);
                }
            }
        } else {
            ctx.drawCenteredString(this.font,
                    Component.literal("← Select a Pokémon").withStyle(ChatFormatting.GRAY),
                    previewX + PREVIEW_W / 2, previewY + panelH / 2, 0xAAAAAA);
        }

        // Widgets (search box, confirm button, model widget, gender buttons)
        super.render(ctx, mx, my, delta);
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only clicks inside the list rectangle are handled here; other clicks fall through, so
        // the search box and buttons still receive them.
        if (mx >= listX && mx < listX + LIST_W
                && my >= listY && my < listY + panelH) {
            // Example: a click 30 px below listY gives row 30 / 14 = 2, which maps to filtered
            // index 2 + scrollOffset.
            int row = ((int) my - listY) / ROW_H;
            int realIdx = row + scrollOffset;
            // When the list is short, clicks below the last entry are ignored and passed on.
            if (realIdx >= 0 && realIdx < filtered.size()) {
                selectStarter(realIdx);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        if (mx >= listX && mx < listX + LIST_W
                && my >= listY && my < listY + panelH) {
            // Wheel-up reports a positive vScroll, so negating it moves scrollOffset back toward
            // the top; the int cast drops any fraction.
            scroll((int) -vScroll);
            return true;
        }
        return super.mouseScrolled(mx, my, hScroll, vScroll);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrow keys are consumed before super, so they never reach a focused search box; with
        // nothing selected (selectedIdx -1), Down picks the first row and Up does nothing.
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (selectedIdx < filtered.size() - 1) selectStarter(selectedIdx + 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) {
            if (selectedIdx > 0) selectStarter(selectedIdx - 1);
            return true;
        }
        // Enter only confirms once a starter is selected, matching the button's active state.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (confirmButton.active) confirmChoice();
            return true;
        }
        // Block ESC so the player cannot skip the mandatory selection
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ------------------------------------------------------------------
    // Selection logic
    // ------------------------------------------------------------------
    private void selectStarter(int idx) {
        // Rejects out-of-range indices, so callers may pass selectedIdx ± 1 at either end of the
        // list.
        if (idx < 0 || idx >= filtered.size()) return;
        selectedIdx  = idx;
        selectedName = filtered.get(idx);

        Species species = SynchroStarterConfig.resolveSpecies(selectedName);
        if (species != null) {
            // The male ratio picks the gender rule: a negative value counts as genderless, values
            // at or below 0.001 as female-only and values at or above 0.999 as male-only; anything
            // between, e.g. 0.875, defaults to male and shows the choice buttons.
            float ratio = species.getMaleRatio();
            if (ratio < 0f) {
                selectedGender   = Gender.GENDERLESS;
                showGenderChoice = false;
            } else if (ratio <= 0.001f) {
                selectedGender   = Gender.FEMALE;
                showGenderChoice = false;
            } else if (ratio >= 0.999f) {
                selectedGender   = Gender.MALE;
                showGenderChoice = false;
            } else {
                selectedGender   = Gender.MALE;
                showGenderChoice = true;
            }
        } else {
            // A name that resolves to no species gets no gender and no forms, but it can still be
            // confirmed.
            selectedGender   = Gender.GENDERLESS;
            showGenderChoice = false;
        }

        // Build the list of standard-appearance forms for this species.
        availableForms.clear();
        if (species != null) {
            // The standard form goes first, so selectedFormIdx 0 means the standard form.
            FormData std = species.getStandardForm();
            availableForms.add(std);
            for (FormData f : species.getForms()) {
                // Skip the entry with the standard form's name,
                // and skip any special/temporary forms.
                if (f.getName().equalsIgnoreCase(std.getName())) continue;
                if (isSpecialForm(f)) continue;
                availableForms.add(f);
            }
        }
        // A new species starts on its standard form and non-shiny, so an index from the previous
        // species can't point past the new list.
        selectedFormIdx = 0;
        selectedShiny   = false;

        // The confirm label names the species, e.g. "Select Bulbasaur!" for "bulbasaur".
        confirmButton.active = true;
        confirmButton.setMessage(
                Component.literal("Select " + capitalise(selectedName) + "!")
                        .withStyle(ChatFormatting.GREEN));

        // The rebuilds must follow the gender and form setup above, because they read
        // showGenderChoice, availableForms and selectedGender.
        rebuildGenderButtons();
        rebuildFormAndShinyButtons();
        rebuildPreview();

        // Keeps the selected row on screen: with 12 visible and scrollOffset 0, selecting index 12
        // sets scrollOffset to 1, so that row becomes the last one drawn.
        if (idx < scrollOffset)                       scrollOffset = idx;
        if (idx >= scrollOffset + maxVisible)         scrollOffset = idx - maxVisible + 1;
    }

    private void rebuildFormAndShinyButtons() {
        // Buttons held in the fields are removed first, so repeated calls after a resize or a new
        // selection don't stack widgets.
        if (shinyButton != null) { removeWidget(shinyButton); shinyButton = null; }
        if (formButton  != null) { removeWidget(formButton);  formButton  = null; }
        if (selectedName == null) return;

        // The form button appears only when there is something to cycle, meaning at least one form
        // beyond the standard one.
        boolean multiForm = availableForms.size() > 1;
        int gap  = 4;
        int row1 = ctrlRowY;

        if (multiForm) {
            // Side-by-side: form cycle on the left, shiny toggle on the right
            int halfW = (PREVIEW_W - gap) / 2;
            formButton = new SynchroButton(previewX, row1, halfW, 16,
                    formButtonLabel(), btn -> cycleForm());
            shinyButton = new SynchroButton(previewX + halfW + gap, row1, PREVIEW_W - halfW - gap, 16,
                    shinyButtonLabel(), btn -> toggleShiny());
            addRenderableWidget(formButton);
        } else {
            // Full-width shiny toggle
            shinyButton = new SynchroButton(previewX, row1, PREVIEW_W, 16,
                    shinyButtonLabel(), btn -> toggleShiny());
        }

        addRenderableWidget(shinyButton);
    }

    private Component formButtonLabel() {
        // The empty case is a fallback; the button itself exists only when more than one form is
        // listed.
        String name = availableForms.isEmpty() ? "Normal"
                : capitalise(availableForms.get(selectedFormIdx).getName());
        return Component.literal("◂ " + name + " ▸").withStyle(ChatFormatting.AQUA);
    }

    private Component shinyButtonLabel() {
        return selectedShiny
                ? Component.literal("✦ Shiny").withStyle(ChatFormatting.GOLD)
                : Component.literal("Shiny: off").withStyle(ChatFormatting.GRAY);
    }

    private void cycleForm() {
        if (availableForms.size() <= 1) return;
        // Wraps around: with three forms, index 2 steps back to 0, the standard form.
        selectedFormIdx = (selectedFormIdx + 1) % availableForms.size();
        if (formButton != null) formButton.setMessage(formButtonLabel());
        rebuildPreview();
    }

    private void toggleShiny() {
        // Only the label changes in place; the preview is rebuilt so the model picks up the new
        // shiny flag.
        selectedShiny = !selectedShiny;
        if (shinyButton != null) shinyButton.setMessage(shinyButtonLabel());
        rebuildPreview();
    }

    /**
     * Returns true for mega, gigantamax, eternamax, and other special temporary forms
     * that should not appear in the starter form picker.
     */
    private static boolean isSpecialForm(FormData form) {
        // Matching is a case-insensitive substring test, so any form name containing one of these
        // words counts as special.
        String n = form.getName().toLowerCase(Locale.ROOT);
        if (n.contains("mega") || n.contains("gigantamax") || n.contains("gmax")
                || n.contains("eternamax") || n.contains("totem")) return true;
        // Also check labels which may carry the form identity
        for (String label : form.getLabels()) {
            String l = label.toLowerCase(Locale.ROOT);
            if (l.contains("mega") || l.contains("gmax") || l.contains("gigantamax")) return true;
        }
        return false;
    }

    private void rebuildGenderButtons() {
        if (maleButton   != null) { removeWidget(maleButton);   maleButton   = null; }
        if (femaleButton != null) { removeWidget(femaleButton); femaleButton = null; }
        // No buttons are made for single-gender or genderless species; render shows a static label
        // in the same spot instead.
        if (!showGenderChoice) return;

        // Keep in sync with gender hint text position in render()
        int labelY = previewY + MODEL_SIZE + 10;
        int btnY   = labelY + 42;   // aligned with hint text row
        // Each button is 80 - 5 = 75 px wide; the female button starts 10 px after the male one
        // ends, so it ends at the panel's right edge (85 + 75 = 160).
        int btnW   = PREVIEW_W / 2 - 2 - 3;

        maleButton = new SynchroButton(previewX, btnY, btnW, 14,
                Component.literal("♂ Male").withStyle(
                        selectedGender == Gender.MALE
                                ? ChatFormatting.AQUA : ChatFormatting.GRAY),
                btn -> setGender(Gender.MALE));

        femaleButton = new SynchroButton(previewX + btnW + 10, btnY, btnW, 14,
                Component.literal("♀ Female").withStyle(
                        selectedGender == Gender.FEMALE
                                ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY),
                btn -> setGender(Gender.FEMALE));

        addRenderableWidget(maleButton);
        addRenderableWidget(femaleButton);
    }

    private void setGender(Gender gender) {
        // Clicking the current gender again does nothing, which avoids rebuilding the model for no
        // change.
        if (selectedGender == gender) return;
        selectedGender = gender;
        // The labels are restyled in place rather than rebuilding the buttons; the active gender
        // is coloured and the other greyed.
        if (maleButton != null)
            maleButton.setMessage(Component.literal("♂ Male")
                    .withStyle(gender == Gender.MALE ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        if (femaleButton != null)
            femaleButton.setMessage(Component.literal("♀ Female")
                    .withStyle(gender == Gender.FEMALE ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        rebuildPreview();
    }

    private void rebuildPreview() {
        if (selectedName == null) return;
        // Each call removes the previous model widget before adding a new one, so only one preview
        // is registered at a time.
        if (previewWidget != null) { removeWidget(previewWidget); previewWidget = null; }
        Species species = SynchroStarterConfig.resolveSpecies(selectedName);
        if (species == null) return;
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(species);
        pokemon.setLevel(5);
        pokemon.setGender(selectedGender);
        pokemon.setShiny(selectedShiny);
        // Aspects are refreshed after gender and shiny are set, so the set copied below reflects
        // both.
        pokemon.updateAspects();

        // Start from the Pokémon's own aspects (gender, shiny), then add the
        // selected form's aspects (e.g. alolan, galarian) so the model renders correctly.
        Set<String> aspects = new HashSet<>(pokemon.getAspects());
        if (!availableForms.isEmpty()) {
            // The index is clamped to the last form, although selectStarter resets it to 0 and
            // cycleForm keeps it in range.
            FormData selectedForm = availableForms.get(Math.min(selectedFormIdx, availableForms.size() - 1));
            aspects.addAll(selectedForm.getAspects());
        }

        RenderablePokemon rp = new RenderablePokemon(species, aspects, ItemStack.EMPTY);

        // Model centred horizontally in the preview panel: previewX + 30
        int modelX = previewX + PREVIEW_W / 2 - MODEL_SIZE / 2;
        previewWidget = new ModelWidget(
                modelX, previewY + 4, MODEL_SIZE, MODEL_SIZE,
                rp, 2.0f, 325f, -10.0, false, true);
        this.addRenderableWidget(previewWidget);
    }

    private void scroll(int delta) {
        // Example: 20 matches with 12 visible allow offsets 0..8; with fewer matches than rows,
        // maxScroll is 0 and the list cannot scroll.
        int maxScroll = Math.max(0, filtered.size() - maxVisible);
        scrollOffset  = Math.max(0, Math.min(scrollOffset + delta, maxScroll));
    }

    private void onSearchChanged(String query) {
        filtered.clear();
        // A blank or whitespace-only query keeps every starter; otherwise a case-insensitive
        // substring test applies, e.g. "char" keeps "charmander".
        String lq = query.toLowerCase(Locale.ROOT).trim();
        for (String s : allStarters) {
            if (!lq.isEmpty() && !s.toLowerCase(Locale.ROOT).contains(lq)) continue;
            filtered.add(s);
        }
        // Scrolling restarts at the top, which also keeps scrollOffset valid for a shorter list;
        // the selected row is not scrolled into view.
        scrollOffset = 0;

        if (selectedName != null) {
            // Only the index is remapped; selectedName and the preview stay even when the search
            // hides the row, so confirming still sends that name.
            int newIdx = filtered.indexOf(selectedName);
            if (newIdx >= 0) {
                selectedIdx = newIdx;
            } else {
                selectedIdx = -1;
            }
        }
    }

    private void confirmChoice() {
        if (selectedName == null) return;
        // Send the chosen form's name; empty string = standard form.
        String form = "";
        if (selectedFormIdx >= 0 && selectedFormIdx < availableForms.size()) {
            FormData f = availableForms.get(selectedFormIdx);
            // A form with no aspects sends the empty string, the same as the standard form; the
            // index check covers an empty form list.
            if (!f.getAspects().isEmpty()) form = f.getName();
        }
        // Gender is sent as its enum constant name, e.g. "MALE" or "GENDERLESS".
        SynchroNetwork.sendToServer(
                new SynchroChooseStarterPayload(selectedName, selectedGender.name(), selectedShiny, form));
        // Closing through setScreen(null) is the way out once a choice is sent, since Escape is
        // blocked.
        if (minecraft != null) minecraft.setScreen(null);
    }

    // ------------------------------------------------------------------
    // Util
    // ------------------------------------------------------------------
    private static String capitalise(String s) {
        // Only the first character is upper-cased and the rest is kept as given, so "mr. mime"
        // becomes "Mr. mime".
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
