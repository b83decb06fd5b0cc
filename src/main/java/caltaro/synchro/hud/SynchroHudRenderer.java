/*
 * Draws a column of four move tiles near the bottom-right corner for the Pokémon the player is
 * morphed into, plus two small status lines beneath them. It draws only during the HUD pass, and
 * only when no screen is open. On each frame, render decodes the morph data attached to the player
 * into a Pokémon and derives a cooldown length from its speed stat. It then compares the game time
 * with the tick stored by recordMoveUsed to get the share of that cooldown still left. That share
 * drives a left-to-right sweep on every filled tile and the remaining-seconds text. register must
 * be called once to hook all of this into the HUD event.
 */
package caltaro.synchro.hud;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.client.gui.TypeIcon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientGuiEvent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.client.gui.SynchroTextures;
import caltaro.synchro.keybind.SynchroKeybinds;

/**
 * Vertical move list for the morphed Pokémon — one tile per move with PP,
 * key hint, type icon and a speed-based cooldown sweep.
 */
public class SynchroHudRenderer {

    /**
     * Checked first in the HUD callback, so setting it false skips all drawing, including the
     * status lines.
     */
    public static boolean visible = true;

    // ── Move cooldown sweep ───────────────────────────────────────────────────
    private static long lastMoveUsedTick  = -1L;
    /**
     * Refreshed on every rendered frame from the current speed stat, so the sweep length follows
     * speed changes even in the middle of a cooldown.
     */
    private static int  lastCooldownTicks = 20;

    private static final int   BASE_COOLDOWN_TICKS = 20;
    private static final int   MIN_COOLDOWN_TICKS = 10;
    private static final int   MAX_COOLDOWN_TICKS = 100;
    private static final float SPEED_BASELINE     = 75f;
    private static final float SPEED_EXPONENT     = 0.5f;

    /**
     * The tick must come from the same clock as client.level.getGameTime(), because render
     * subtracts it from that value.
     */
    public static void recordMoveUsed(long worldTick) { lastMoveUsedTick = worldTick; }

    private static int calcCooldownTicks(int speedStat) {
        int    speed   = Math.max(1, speedStat);
        // Cooldown is 20 × sqrt(75 / speed): speed 75 gives 20 ticks, speed 300 gives 10, and
        // speed 19 gives about 39.7, rounded to 40.
        double raw     = BASE_COOLDOWN_TICKS * Math.pow(SPEED_BASELINE / speed, SPEED_EXPONENT);
        // The result is clamped to 10–100 ticks. Speed 500 (raw 7.7) becomes 10, and speed 1 (raw
        // 173) becomes 100.
        return (int) Math.round(Math.max(MIN_COOLDOWN_TICKS, Math.min(MAX_COOLDOWN_TICKS, raw)));
    }

    // ── Textures ──────────────────────────────────────────────────────────────
    private static final ResourceLocation BATTLE_MOVE_TEX         = SynchroTextures.HUD_MOVE_TILE;
    private static final ResourceLocation BATTLE_MOVE_OVERLAY_TEX = SynchroTextures.HUD_MOVE_TILE_READY;
    private static final ResourceLocation MOVE_COOLDOWN_TEX       = SynchroTextures.HUD_MOVE_TILE_COOLDOWN;
    private static final ResourceLocation MOVE_EMPTY_TEX          = SynchroTextures.HUD_MOVE_TILE_EMPTY;

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int TILE_W       = 96;
    private static final int TILE_H       = 26;
    private static final int TILE_TEX_H   = 52;

    private static final int TILE_ROW_GAP = 5;
    private static final int MARGIN_R     = 8;
    private static final int MARGIN_B     = 54;

    // ── Register ──────────────────────────────────────────────────────────────
    public static void register() {
        // Each call adds another listener, so calling this twice would draw the HUD twice.
        ClientGuiEvent.RENDER_HUD.register((drawContext, tickDelta) -> {
            if (!visible) return;
            Minecraft client = Minecraft.getInstance();
            if (client.player == null || client.options.hideGui) return;
            if (client.screen != null) return;
            render(drawContext, client);
        });
    }

    // ── Main render ───────────────────────────────────────────────────────────
    private static void render(GuiGraphics ctx, Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;
        // The Pokémon is rebuilt from NBT on every frame rather than cached.
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(client.level.registryAccess(), morphData);
        if (pokemon == null) return;

        List<Move> moves = pokemon.getMoveSet().getMoves();
        Font       tr    = client.font;

        // ── Cooldown ──────────────────────────────────────────────────────────
        int speedStat = pokemon.getStat(Stats.SPEED);
        lastCooldownTicks = calcCooldownTicks(speedStat);
        long now = client.level.getGameTime();
        // A stored tick later than the current game time would give a negative elapsed value and a
        // full sweep, so it is reset to "never used".
        if (lastMoveUsedTick > now) lastMoveUsedTick = -1L;
        long  elapsed = lastMoveUsedTick >= 0 ? now - lastMoveUsedTick : lastCooldownTicks;
        // Example: a move used at tick 100 with a 20-tick cooldown, viewed at tick 105, gives 1 −
        // 5/20 = 0.75. The value is clamped so it reaches 0 once the cooldown has passed.
        float cooldownFraction = lastMoveUsedTick < 0 ? 0f
                : Math.max(0f, Math.min(1f, 1f - (float) elapsed / lastCooldownTicks));
        boolean onCooldown = cooldownFraction > 0f;

        // ── Position ──────────────────────────────────────────────────────────
        int screenW = client.getWindow().getGuiScaledWidth();
        int screenH = client.getWindow().getGuiScaledHeight();

        // Four 26-px rows with three 5-px gaps give 119 px. On a 480×270 scaled screen, the origin
        // is (376, 97).
        int totalH = 4 * (TILE_H + TILE_ROW_GAP) - TILE_ROW_GAP;
        int originX = screenW - TILE_W - MARGIN_R;
        int originY = screenH - MARGIN_B - totalH;

        // ── Cards ─────────────────────────────────────────────────────────────
        for (int i = 0; i < 4; i++) {
            int tx = originX;
            int ty = originY + i * (TILE_H + TILE_ROW_GAP);

            if (i < moves.size() && moves.get(i) != null) {
                Move         mv      = moves.get(i);
                MoveTemplate tmpl    = mv.getTemplate();
                int          curPP   = mv.getCurrentPp();
                int          maxPP   = mv.getMaxPp();
                boolean      dep     = curPP == 0;   // no PP left

                // Base tile: the 96×52 strip holds two 96×26 states.
                // Top half (v=0) = ready, bottom half (v=26) = depleted.
                float stateV = dep ? TILE_H : 0.0f;
                // With a 52-px texture height, v=26 selects the lower, depleted half of the strip.
                ctx.blit(BATTLE_MOVE_TEX, tx, ty, TILE_W, TILE_H, 0f, stateV, TILE_W, TILE_H, TILE_W, TILE_TEX_H);

                // Sweep during cooldown; static ready overlay once ready and PP available (depleted moves skip overlay)
                if (!onCooldown && !dep)
                    ctx.blit(BATTLE_MOVE_OVERLAY_TEX, tx, ty, TILE_W, TILE_H, 0f, 0f, TILE_W, TILE_H, TILE_W, TILE_H);
                if (onCooldown) {
                    // With 96 px and a fraction of 0.75, the left 72 px of the cooldown texture
                    // are drawn, so the covered part shrinks as time passes.
                    int sweepW = (int)(TILE_W * cooldownFraction);
                    if (sweepW > 0)
                        ctx.blit(MOVE_COOLDOWN_TEX, tx, ty, sweepW, TILE_H, 0f, 0f, sweepW, TILE_H, TILE_W, TILE_H);
                }

                // Leaves room for the type icon drawn at tx + 2.
                int nameX = tx + 22;

                // Row A: move name (left) + key hint (right), both 0.75× scale
                String name = tmpl.getDisplayName().getString();
                int maxNameW = 69;
                while (tr.width(name) > maxNameW && name.length() > 3) name = name.substring(0, name.length() - 1);
                txtSmall(ctx, tr, name, nameX, ty + 3, dep ? 0xFFCC4444 : 0xFFFFFFFF);
                String hint = "[" + getMoveKeyName(i) + "]";
                // The hint is scaled to its drawn width so it can be right-aligned 2 px inside the
                // tile edge.
                int hintW = (int)(tr.width(hint) * 0.75f);
                txtSmall(ctx, tr, hint, tx + TILE_W - hintW - 2, ty + 3, 0xFFFFAA00);

                // Row B: PP at 0.6× scale, bottom-anchored.
                // Colours: 0 PP = red, ≤ 25 % = orange, > 25 % = muted neutral.
                int ppCol = curPP == 0 ? 0xFFCC4444 : curPP <= maxPP / 4 ? 0xFFFF8800 : 0xFFAAAAAA;
                String ppTxt = curPP + "/" + maxPP;
                txtTiny(ctx, tr, ppTxt, nameX, ty + TILE_H - 7, ppCol);

                // Type icon
                new TypeIcon(
                        tx + 2, ty + 4,
                        tmpl.getElementalType(), null, false,
                        false, 0f, 0f, 1.0f
                ).render(ctx);

            } else {
                ctx.blit(MOVE_EMPTY_TEX, tx, ty, TILE_W, TILE_H, 0f, 0f, TILE_W, TILE_H, TILE_W, TILE_H);
                txtSmall(ctx, tr, "—", tx + 6, ty + 8, 0x66FFFFFF);
            }
        }

        // ── Status (0.6× scale) ───────────────────────────────────────────────
        int statusY = originY + totalH + 3;

        // Line 1: cooldown — speed stat + time remaining or Ready
        {
            PoseStack mats = ctx.pose();
            // The push/pop pair stops the 0.6× scale from leaking into later HUD drawing.
            mats.pushPose(); mats.translate(originX, statusY, 0); mats.scale(0.6f, 0.6f, 1f);
            String spdLabel;
            if (onCooldown) {
                // Remaining seconds are the fraction × cooldown ticks ÷ 20 ticks per second. A
                // fraction of 0.75 over 20 ticks gives 0.75 s.
                float remainSec = cooldownFraction * lastCooldownTicks / 20f;
                spdLabel = String.format("SPD %d | %.1fs", speedStat, remainSec);
            } else {
                spdLabel = "SPD " + speedStat + " | Ready";
            }
            ctx.drawString(tr, Component.literal(spdLabel), 0, 0, onCooldown ? 0xFFFF8844 : 0xFF44FF88);
            mats.popPose();
        }

        // Line 2: H toggle hint
        {
            // The offset is in unscaled units, so it sits just below a line drawn at 0.6×.
            int lineH = 10;
            PoseStack mats = ctx.pose();
            mats.pushPose(); mats.translate(originX, statusY + lineH, 0); mats.scale(0.6f, 0.6f, 1f);
            ctx.drawString(tr, Component.literal("[H] toggle HUD").withStyle(ChatFormatting.DARK_GRAY), 0, 0, 0xFFFFFFFF);
            mats.popPose();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Draws a string at 0.75 × scale for move name / key hint labels. */
    private static void txtSmall(GuiGraphics ctx, Font tr, String s, int x, int y, int colour) {
        PoseStack m = ctx.pose();
        // Translating before scaling keeps x and y in normal GUI coordinates; only the text glyphs
        // shrink.
        m.pushPose(); m.translate(x, y, 0); m.scale(0.75f, 0.75f, 1f);
        ctx.drawString(tr, Component.literal(s), 0, 0, colour); m.popPose();
    }

    /** Draws a string at 0.6 × scale for PP labels. */
    private static void txtTiny(GuiGraphics ctx, Font tr, String s, int x, int y, int colour) {
        PoseStack m = ctx.pose();
        m.pushPose(); m.translate(x, y, 0); m.scale(0.6f, 0.6f, 1f);
        ctx.drawString(tr, Component.literal(s), 0, 0, colour); m.popPose();
    }

    /**
     * Returns "?" when the slot index has no key binding or the binding is null.
     */
    private static String getMoveKeyName(int i) {
        if (i < 0 || i >= SynchroKeybinds.MOVE_KEYS.length) return "?";
        KeyMapping kb = SynchroKeybinds.MOVE_KEYS[i];
        return kb != null ? kb.getTranslatedKeyMessage().getString() : "?";
    }
}
