/*
 * Draws a target health HUD for one living entity, and spawns colored particle bursts and supplies
 * outline and tint colors for entities that take damage. Each HUD pass, renderTargetHealth
 * resolves a locked target from the crosshair ray or from changes in the player's last-hurt and
 * last-attacked timestamps. It then expires hologram timers, advances the delayed damage-trail
 * animation and blits layered textures whose atlas rows are chosen from health and armor ratios.
 * The attack callback stores the latest AttackImpact, which triggerHologramDamage and
 * handleVanillaCriticalParticle read so that each impact spawns a normal or a critical burst at
 * most once. All state is static and shared between the HUD callback, the attack callback and the
 * public query methods.
 */
package com.mirovo.mobhealthdisplay.client;

import com.mirovo.mobhealthdisplay.client.mixin.ParticlePhysicsAccessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MobHealthDisplayClient implements ClientModInitializer {
    private static final String MOD_ID = "mobhealthdisplay";
    /**
     * Frames stacked vertically in the portrait highlight atlas; drawPortraitHighlight picks one
     * from the current position within the cycle.
     */
    private static final int PORTRAIT_HIGHLIGHT_FRAMES = 60;
    /**
     * getRecentImpact only reuses an impact for the same entity id when it was recorded less than
     * one second earlier; otherwise triggerHologramDamage builds a fallback impact.
     */
    private static final long ATTACK_IMPACT_VALID_NANOS = 1_000_000_000L;
    /**
     * A vanilla critical particle can only be replaced within 1.25 s of the stored impact, and
     * tickHologramEffects drops the impact after the same age.
     */
    private static final long CRITICAL_REPLACEMENT_WINDOW_NANOS = 1_250_000_000L;

    /**
     * Pixel size of one frame of every full-HUD texture. On screen it is divided by the GUI scale
     * and multiplied by hudScale, so GUI scale 3 with hudScale 1 gives a 312x32 HUD.
     */
    private static final int TARGET_PHYSICAL_WIDTH = 936;
    private static final int TARGET_PHYSICAL_HEIGHT = 96;
    /**
     * Layout reference size: scale = hudWidth / 195, and offsets such as 21.70 or 58.50 are in
     * these units. A 312-wide HUD gives scale 1.6.
     */
    private static final int BASE_WIDTH = 195;
    private static final int BASE_HEIGHT = 20;

    /**
     * Ratios are rounded to whole percents, so states 0..100 exist and each state atlas is 96 *
     * 101 = 9696 pixels tall.
     */
    private static final int STATE_COUNT = 101;
    private static final int STATE_ATLAS_HEIGHT = TARGET_PHYSICAL_HEIGHT * STATE_COUNT;
    /**
     * Trail ratios map to states 0..800 split over two textures of 401 rows each: states 0..400
     * are on page 0 and 401..800 are rows 0..399 of page 1.
     */
    private static final int DAMAGE_STEPS = 800;
    private static final int DAMAGE_STATES_PER_PAGE = DAMAGE_STEPS / 2 + 1;
    private static final int DAMAGE_TEXTURE_WIDTH = 647;
    private static final int DAMAGE_TEXTURE_HEIGHT = 34;
    private static final int DAMAGE_PAGE_TEXTURE_HEIGHT = DAMAGE_TEXTURE_HEIGHT * DAMAGE_STATES_PER_PAGE;

    /**
     * Trail rectangle in layout units, scaled by the HUD scale when drawn.
     */
    private static final float DAMAGE_BASE_X = 58.50F;
    private static final float DAMAGE_BASE_Y = 2.00F;
    private static final float DAMAGE_BASE_WIDTH = 134.70F;
    private static final float DAMAGE_BASE_HEIGHT = 7.15F;

    /**
     * Digit atlas is one row of 13 cells of 24x28; a glyph's cell is its index in DIGIT_GLYPHS.
     */
    private static final int DIGIT_CELL_WIDTH = 24;
    private static final int DIGIT_CELL_HEIGHT = 28;
    private static final int DIGIT_ATLAS_WIDTH = DIGIT_CELL_WIDTH * 13;
    private static final String DIGIT_GLYPHS = "0123456789/.-";

    /**
     * When the trail is within this of the current ratio after the hold time, it snaps to the
     * ratio instead of easing forever.
     */
    private static final float DAMAGE_SNAP_EPSILON = 0.0001F;

    /**
     * Locked target shown until lockedTargetVisibleUntil (nanoTime). Aim, combat events and health
     * changes extend it. NaN health means no sample has been taken yet.
     */
    private static LivingEntity lockedTarget;
    private static long lockedTargetVisibleUntil;
    private static float lockedTargetLastHealth = Float.NaN;
    /**
     * Last seen player timestamps. The first call only seeds them, so values that existed before
     * tracking began never count as new events.
     */
    private static boolean combatTrackingInitialized;
    private static int observedPlayerHurtTimestamp;
    private static int observedPlayerAttackTimestamp;

    /**
     * Entity id to the nanoTime when that entity's hologram effect ends; tickHologramEffects
     * removes expired entries.
     */
    private static final Map<Integer, Long> HOLOGRAM_DAMAGE_UNTIL = new HashMap<>();
    /**
     * Single slot holding the latest attack, overwritten by each attack and each fallback impact.
     */
    private static AttackImpact recentAttackImpact;

    /**
     * Damage-trail animation state for the entity with this UUID; resetHealthAnimation clears it
     * so the next target starts fresh.
     */
    private static UUID trackedTargetId;
    private static float lastObservedHealthRatio;
    private static float delayedHealthRatio;
    private static long delayedHealthHoldUntil;
    private static long lastAnimationTime;

    private static final Identifier TARGET_HEALTH_HUD = Identifier.fromNamespaceAndPath(MOD_ID, "target_health");
    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_hud_background.png");
    private static final Identifier FRAME_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_hud_frame.png");
    private static final Identifier HEALTH_DAMAGE_FINE_0_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_health_damage_fine_0.png");
    private static final Identifier HEALTH_DAMAGE_FINE_1_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_health_damage_fine_1.png");
    private static final Identifier PORTRAIT_OCCLUDER_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_portrait_occluder.png");
    private static final Identifier PORTRAIT_HIGHLIGHT_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_portrait_highlight_states.png");
    private static final Identifier HEALTH_STATES_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_health_states.png");
    private static final Identifier ARMOR_STATES_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_armor_states.png");
    private static final Identifier ARMOR_MARKER_STATES_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_armor_marker_states.png");
    private static final Identifier DIGITS_TEXTURE = Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/target_digits.png");

    @Override
    public void onInitializeClient() {
        MobHealthDisplayConfig.load();
        OptionsMenuIntegration.register();
        // Registered before the chat element, so the HUD is drawn before chat in the HUD order.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, TARGET_HEALTH_HUD, MobHealthDisplayClient::renderTargetHealth);

        // Records an impact only for the local player attacking a living entity in the current
        // level. Returning PASS lets the attack proceed unchanged.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            Minecraft client = Minecraft.getInstance();
            if (player == client.player && level == client.level && entity instanceof LivingEntity target) {
                // Without a hit result, fallbackImpactPosition uses the crosshair hit on this
                // target or a point at 58% of its height.
                Vec3 position = hitResult != null ? hitResult.getLocation() : fallbackImpactPosition(client, target);
                recentAttackImpact = new AttackImpact(target.getId(), position, System.nanoTime());
            }
            return InteractionResult.PASS;
        });
    }

    private static void renderTargetHealth(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        long now = System.nanoTime();

        // When disabled, hidden or out of a world, both the lock and the animation are cleared, so
        // re-enabling starts with no stale target or trail.
        if (!config.enabled || client.player == null || client.level == null || client.options.hideGui) {
            clearLockedTarget();
            resetHealthAnimation();
            return;
        }

        // Target resolution runs before expiry because it can add hologram timers. Timers are
        // ticked even when no target is shown.
        LivingEntity target = resolveDisplayTarget(client, now);
        tickHologramEffects(client, now);

        if (target == null) {
            resetHealthAnimation();
            return;
        }

        // maxHealth is at least 1 so the division is safe. Health 15 of 20 gives ratio 0.75.
        float health = Math.max(0.0F, target.getHealth());
        float maxHealth = Math.max(1.0F, target.getMaxHealth());
        float healthRatio = clamp01(health / maxHealth);
        float damageTrailRatio = updateDamageTrail(target, healthRatio, now);

        // Armor is scaled against 20 and clamped: 10 armor gives 0.5 and 30 armor gives 1.
        float armor = (float) target.getAttributeValue(Attributes.ARMOR);
        float armorRatio = clamp01(armor / 20.0F);

        // At GUI scale 2 and hudScale 1 the HUD is round(936/2) = 468 by 48.
        double guiScale = client.getWindow().getGuiScale();
        int hudWidth = Math.max(1, (int) Math.round(TARGET_PHYSICAL_WIDTH / guiScale * config.hudScale));
        int hudHeight = Math.max(1, (int) Math.round(TARGET_PHYSICAL_HEIGHT / guiScale * config.hudScale));

        // Percent positions place the HUD within the free space, with 4 units of margin on each
        // side. A 960-wide screen with a 468-wide HUD gives maxX 484, so 50% puts x at 4 + 242 =
        // 246.
        int maxX = Math.max(0, client.getWindow().getGuiScaledWidth() - hudWidth - 8);
        int maxY = Math.max(0, client.getWindow().getGuiScaledHeight() - hudHeight - 8);
        int x = 4 + (int) Math.round(maxX * config.hudHorizontalPercent / 100.0);
        int y = 4 + (int) Math.round(maxY * config.hudVerticalPercent / 100.0);

        float scale = hudWidth / (float) BASE_WIDTH;
        drawHud(graphics, target, health, maxHealth, healthRatio, damageTrailRatio, armorRatio, x, y, hudWidth, hudHeight, scale, now);
    }

    /**
     * Priority order: a newly aimed valid entity, then a combat event (the attacker beats the
     * attacked unless the attack is newer), then refreshing while still aimed. After that the lock
     * is validated, health changes are checked and the lock expires by time.
     */
    private static LivingEntity resolveDisplayTarget(Minecraft client, long now) {
        LivingEntity aimedTarget = findTarget(client);
        int hurtTimestamp = client.player.getLastHurtByMobTimestamp();
        int attackTimestamp = client.player.getLastHurtMobTimestamp();

        if (!combatTrackingInitialized) {
            observedPlayerHurtTimestamp = hurtTimestamp;
            observedPlayerAttackTimestamp = attackTimestamp;
            combatTrackingInitialized = true;
        }

        // Events are detected by the timestamp changing since the previous frame, not by its
        // value.
        boolean newHurtEvent = hurtTimestamp != observedPlayerHurtTimestamp;
        boolean newAttackEvent = attackTimestamp != observedPlayerAttackTimestamp;
        observedPlayerHurtTimestamp = hurtTimestamp;
        observedPlayerAttackTimestamp = attackTimestamp;

        // Aiming at a different valid entity switches the lock at once. Aiming at the already
        // locked one falls through to the else branch, which only refreshes it.
        if (isValidTarget(aimedTarget, client) && aimedTarget != lockedTarget) {
            lockTarget(aimedTarget, now);
        } else {
            LivingEntity combatTarget = null;
            if (newAttackEvent) {
                LivingEntity attacked = client.player.getLastHurtMob();
                if (isValidTarget(attacked, client)) {
                    combatTarget = attacked;
                    // Hitting a mob starts its hologram effect even if the attacker later wins the
                    // lock.
                    triggerHologramDamage(attacked, now);
                }
            }
            if (newHurtEvent) {
                LivingEntity attacker = client.player.getLastHurtByMob();
                // When both events are new in the same frame, equal or later hurt timestamps give
                // the lock to the attacker.
                if (isValidTarget(attacker, client) && (!newAttackEvent || hurtTimestamp >= attackTimestamp)) {
                    combatTarget = attacker;
                }
            }
            if (combatTarget != null) {
                lockTarget(combatTarget, now);
            } else if (aimedTarget == lockedTarget && isValidTarget(aimedTarget, client)) {
                refreshLockedTarget(now);
            }
        }

        // A locked entity that died, was removed or is in another level is dropped here, even if
        // its lock had not expired.
        if (!isValidTarget(lockedTarget, client)) {
            clearLockedTarget();
            return null;
        }

        // Any health change beyond 0.0005 extends the lock, and a drop also starts the hologram
        // effect, so damage noticed without a combat timestamp change still shows.
        float currentHealth = lockedTarget.getHealth();
        if (Float.isNaN(lockedTargetLastHealth)) {
            lockedTargetLastHealth = currentHealth;
        } else if (Math.abs(currentHealth - lockedTargetLastHealth) > 0.0005F) {
            if (currentHealth < lockedTargetLastHealth - 0.0005F) {
                triggerHologramDamage(lockedTarget, now);
            }
            lockedTargetLastHealth = currentHealth;
            refreshLockedTarget(now);
        }

        // The lock lapses once no aim, combat or health change has refreshed it for
        // targetLockSeconds.
        if (now > lockedTargetVisibleUntil) {
            clearLockedTarget();
            return null;
        }
        return lockedTarget;
    }

    private static boolean isValidTarget(LivingEntity target, Minecraft client) {
        return target != null && target != client.player && target.isAlive() && !target.isRemoved()
                && target.level() == client.level;
    }

    /**
     * Only switching targets resets the health baseline and trail animation; relocking the same
     * entity just extends the timer.
     */
    private static void lockTarget(LivingEntity target, long now) {
        if (target != lockedTarget) {
            lockedTarget = target;
            lockedTargetLastHealth = target.getHealth();
            resetHealthAnimation();
        }
        refreshLockedTarget(now);
    }

    private static void refreshLockedTarget(long now) {
        lockedTargetVisibleUntil = now + secondsToNanos(MobHealthDisplayConfig.get().targetLockSeconds);
    }

    private static void clearLockedTarget() {
        lockedTarget = null;
        lockedTargetVisibleUntil = 0L;
        lockedTargetLastHealth = Float.NaN;
    }

    /**
     * A block ray is cast first, so the entity search distance is cut to the block hit and walls
     * hide entities behind them. Only living, alive, pickable entities other than the player
     * count.
     */
    private static LivingEntity findTarget(Minecraft client) {
        Entity camera = client.getCameraEntity();
        double distance = MobHealthDisplayConfig.get().targetDistance;
        if (camera == null) {
            return null;
        }

        Vec3 eyePosition = camera.getEyePosition(1.0F);
        Vec3 look = camera.getViewVector(1.0F);
        Vec3 rayEnd = eyePosition.add(look.scale(distance));

        HitResult blockTraceResult = camera.pick(distance, 1.0F, false);
        // Kept squared to match distanceToSqr of the block hit.
        double maxDistance = distance * distance;
        if (blockTraceResult != null && blockTraceResult.getType() != HitResult.Type.MISS) {
            maxDistance = eyePosition.distanceToSqr(blockTraceResult.getLocation());
        }

        // Search box is the camera box stretched along the view by the reach and grown by 1 on all
        // sides.
        AABB searchBox = camera.getBoundingBox()
                .expandTowards(look.scale(distance))
                .inflate(1.0D);
        EntityHitResult traceResult = ProjectileUtil.getEntityHitResult(camera, eyePosition, rayEnd, searchBox,
                entity -> entity instanceof LivingEntity && entity != client.player && entity.isAlive() && entity.isPickable(), maxDistance);
        if (traceResult == null) {
            return null;
        }
        if (traceResult.getEntity() instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        return null;
    }

    /**
     * Returns the ratio where the damage trail ends. A new UUID snaps the trail to the current
     * ratio. A drop holds the trail at the previous ratio for damageTrailHoldSeconds, then it
     * eases exponentially toward health. With speed 5 and a 50 ms frame, followAmount = 1 -
     * e^-0.25 ≈ 0.221, so a trail at 0.8 over health 0.5 moves to about 0.734.
     */
    private static float updateDamageTrail(LivingEntity target, float currentRatio, long now) {
        UUID targetId = target.getUUID();
        if (!targetId.equals(trackedTargetId)) {
            trackedTargetId = targetId;
            lastObservedHealthRatio = currentRatio;
            delayedHealthRatio = currentRatio;
            delayedHealthHoldUntil = now;
            lastAnimationTime = now;
            return currentRatio;
        }

        // Frame time is capped at 50 ms, so a long gap moves the trail no more than one 50 ms step
        // would.
        float delta = Math.min(0.05F, Math.max(0.0F, (now - lastAnimationTime) / 1_000_000_000.0F));
        lastAnimationTime = now;

        if (currentRatio < lastObservedHealthRatio - 0.00025F) {
            // Max keeps a higher earlier trail when hits stack within the hold, and every new drop
            // restarts the hold.
            delayedHealthRatio = Math.max(delayedHealthRatio, lastObservedHealthRatio);
            delayedHealthHoldUntil = now + secondsToNanos(MobHealthDisplayConfig.get().damageTrailHoldSeconds);
        } else if (currentRatio > lastObservedHealthRatio + 0.00025F) {
            delayedHealthRatio = currentRatio;
            delayedHealthHoldUntil = now;
        }

        lastObservedHealthRatio = currentRatio;
        // The trail never sits below current health.
        delayedHealthRatio = Math.max(currentRatio, delayedHealthRatio);

        if (now >= delayedHealthHoldUntil) {
            float difference = delayedHealthRatio - currentRatio;
            if (difference <= DAMAGE_SNAP_EPSILON) {
                delayedHealthRatio = currentRatio;
            } else {
                float followAmount = 1.0F - (float) Math.exp(-MobHealthDisplayConfig.get().damageTrailFollowSpeed * delta);
                delayedHealthRatio += (currentRatio - delayedHealthRatio) * followAmount;
            }
        }

        return clamp01(delayedHealthRatio);
    }

    private static void resetHealthAnimation() {
        trackedTargetId = null;
        lastObservedHealthRatio = 0.0F;
        delayedHealthRatio = 0.0F;
        delayedHealthHoldUntil = 0L;
        lastAnimationTime = 0L;
    }

    /**
     * Layer order matters: the occluder covers the portrait edges, the trail sits under the health
     * layer, the frame covers the bars, and the armor marker is drawn last on top of the digits.
     * Every blit is tinted with the same opacity color.
     */
    private static void drawHud(GuiGraphicsExtractor context, LivingEntity target, float health, float maxHealth,
                                float healthRatio, float damageTrailRatio, float armorRatio, int x, int y, int width, int height, float scale,
                                long now) {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        int opacityColor = opacityTintColor(config.hudOpacity);

        context.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND_TEXTURE, x, y, 0.0F, 0.0F,
                width, height, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, opacityColor);

        if (config.showPortrait) {
            drawEntityPortrait(context, target,
                    x + scaled(21.70F, scale),
                    y + scaled(3.05F, scale),
                    Math.max(8, scaled(34.00F, scale)),
                    Math.max(8, scaled(13.75F, scale)),
                    scale, opacityColor);
        }

        context.blit(RenderPipelines.GUI_TEXTURED, PORTRAIT_OCCLUDER_TEXTURE, x, y, 0.0F, 0.0F,
                width, height, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, opacityColor);

        // The trail is only drawn when it is noticeably above health; otherwise it would be hidden
        // under the health layer.
        if (config.showDamageTrail && damageTrailRatio > healthRatio + 0.00025F) {
            drawFineDamageTrail(context, damageTrailRatio, x, y, scale, opacityColor);
        }

        drawStateLayer(context, HEALTH_STATES_TEXTURE, healthRatio, x, y, width, height, opacityColor);
        if (config.showArmor) {
            drawStateLayer(context, ARMOR_STATES_TEXTURE, armorRatio, x, y, width, height, opacityColor);
        }
        context.blit(RenderPipelines.GUI_TEXTURED, FRAME_TEXTURE, x, y, 0.0F, 0.0F,
                width, height, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT, opacityColor);

        if (config.portraitFrameHighlight) {
            drawPortraitHighlight(context, now, x, y, width, height, opacityColor);
        }

        // Text such as "15 / 20" or "7.5 / 20"; the spaces are narrower than digit cells.
        String text = formatNumber(health) + " / " + formatNumber(maxHealth);
        drawDigitTextCentered(context, text, x + scaled(59.00F, scale), y + scaled(11.30F, scale),
                scaled(48.00F, scale), scale, opacityColor);

        // The marker is skipped at zero armor even though state row 0 exists.
        if (config.showArmor && armorRatio > 0.0F) {
            drawStateLayer(context, ARMOR_MARKER_STATES_TEXTURE, armorRatio, x, y, width, height, opacityColor);
        }
    }

    /**
     * Picks a frame from the time within the cycle. With a 2 s cycle and 0.5 s into it, frame =
     * 0.5 * 60 / 2 = 15 and the source row starts at 1440. floorMod keeps the result non-negative
     * for negative nanoTime.
     */
    private static void drawPortraitHighlight(GuiGraphicsExtractor context, long now, int x, int y, int width, int height, int opacityColor) {
        long period = secondsToNanos(MobHealthDisplayConfig.get().portraitHighlightCycleSeconds);
        long time = Math.floorMod(now, period);
        int frame = (int) ((time * PORTRAIT_HIGHLIGHT_FRAMES) / period);
        int sourceY = frame * TARGET_PHYSICAL_HEIGHT;
        context.blit(RenderPipelines.GUI_TEXTURED, PORTRAIT_HIGHLIGHT_TEXTURE, x, y, 0.0F, sourceY,
                width, height, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT,
                TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT * PORTRAIT_HIGHLIGHT_FRAMES, opacityColor);
    }

    /**
     * A ratio of 0.75 gives state 600, page 1, local row 199, so the source y is 199 * 34 = 6766.
     */
    private static void drawFineDamageTrail(GuiGraphicsExtractor context, float damageRatio, int x, int y, float scale, int opacityColor) {
        int state = clampInt(Math.round(clamp01(damageRatio) * DAMAGE_STEPS), 0, DAMAGE_STEPS);
        int page = state / DAMAGE_STATES_PER_PAGE;
        int localState = state % DAMAGE_STATES_PER_PAGE;
        Identifier texture = page == 0 ? HEALTH_DAMAGE_FINE_0_TEXTURE : HEALTH_DAMAGE_FINE_1_TEXTURE;

        int px = x + scaled(DAMAGE_BASE_X, scale);
        int py = y + scaled(DAMAGE_BASE_Y, scale);
        int pw = Math.max(1, scaled(DAMAGE_BASE_WIDTH, scale));
        int ph = Math.max(1, scaled(DAMAGE_BASE_HEIGHT, scale));

        context.blit(RenderPipelines.GUI_TEXTURED, texture, px, py, 0.0F, localState * DAMAGE_TEXTURE_HEIGHT,
                pw, ph, DAMAGE_TEXTURE_WIDTH, DAMAGE_TEXTURE_HEIGHT,
                DAMAGE_TEXTURE_WIDTH, DAMAGE_PAGE_TEXTURE_HEIGHT, opacityColor);
    }

    private static void drawStateLayer(GuiGraphicsExtractor context, Identifier texture, float ratio, int x, int y,
                                       int width, int height, int opacityColor) {
        // A ratio of 0.754 rounds to state 75, giving source y 75 * 96 = 7200.
        int state = clampInt(Math.round(clamp01(ratio) * 100.0F), 0, 100);
        int sourceY = state * TARGET_PHYSICAL_HEIGHT;
        context.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, sourceY,
                width, height, TARGET_PHYSICAL_WIDTH, TARGET_PHYSICAL_HEIGHT,
                TARGET_PHYSICAL_WIDTH, STATE_ATLAS_HEIGHT, opacityColor);
    }

    /**
     * Model scale comes from an upper-body size rather than the full box. For a 0.6x1.8 entity at
     * scale 1.6, the reference is max(0.78, 0.63, 1.26) = 1.26, so baseScale = round(35.2 / 1.26)
     * = 28, and the vertical offset is 1.8 * 0.36 = 0.648.
     */
    private static void drawEntityPortrait(GuiGraphicsExtractor context, LivingEntity target, int left, int top,
                                           int width, int height, float scale, int opacityColor) {
        float entityHeight = Math.max(0.65F, target.getBbHeight());
        float entityWidth = Math.max(0.35F, target.getBbWidth());

        // Size the model by an upper-body reference rather than the whole collision box.
        float upperBodyReference = Math.max(0.78F, Math.max(entityWidth * 1.05F, entityHeight * 0.70F));
        int baseScale = Math.round(22.0F * scale / upperBodyReference);
        // Baby entities get a 10% larger model, then the result is clamped to 10..42 so tiny or
        // huge boxes stay visible within the viewport.
        if (target.isBaby()) {
            baseScale = Math.round(baseScale * 1.10F);
        }
        baseScale = clampInt(baseScale, 10, 42);

        // Vertical offset that aims the clipped viewport at the upper body.
        float baseOffsetY = clampFloat(entityHeight * 0.36F, 0.30F, 0.96F);

        // The scissor clips the model to the portrait box. The finally block keeps
        // PortraitRenderContext.begin/end and the scissor paired even if rendering throws.
        context.enableScissor(left, top, left + width, top + height);
        PortraitRenderContext.begin(opacityColor);
        try {
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    context,
                    left,
                    top,
                    left + width,
                    top + height,
                    baseScale,
                    baseOffsetY,
                    left + width / 2.0F - (1.0F * scale),
                    top + height * 0.42F,
                    target
            );
        } finally {
            PortraitRenderContext.end();
            context.disableScissor();
        }
    }

    /**
     * Cycles through four constant colors in equal quarters of the configured period, easing each
     * segment with smoothStep and wrapping back to the first color.
     */
    private static int getDynamicWorldHighlightColor(long now) {
        long period = secondsToNanos(MobHealthDisplayConfig.get().worldHighlightCycleSeconds);
        float phase = (float) Math.floorMod(now, period) / (float) period;
        if (phase < 0.25F) {
            return interpolateColor(0xFFFF55C8, 0xFFB85CFF, smoothStep(phase / 0.25F));
        }
        if (phase < 0.50F) {
            return interpolateColor(0xFFB85CFF, 0xFF4F82FF, smoothStep((phase - 0.25F) / 0.25F));
        }
        if (phase < 0.75F) {
            return interpolateColor(0xFF4F82FF, 0xFF43D4FF, smoothStep((phase - 0.50F) / 0.25F));
        }
        return interpolateColor(0xFF43D4FF, 0xFFFF55C8, smoothStep((phase - 0.75F) / 0.25F));
    }

    /**
     * Cubic ease on a clamped input: 0.25 gives 0.15625, 0.5 gives 0.5 and 0.75 gives 0.84375.
     */
    private static float smoothStep(float value) {
        value = clamp01(value);
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Blends each ARGB channel separately; the unsigned shift keeps alpha from sign-extending.
     * Channel 0 to 255 at 0.5 gives round(127.5) = 128.
     */
    private static int interpolateColor(int startColor, int endColor, float progress) {
        int startAlpha = (startColor >>> 24) & 0xFF;
        int startRed = (startColor >>> 16) & 0xFF;
        int startGreen = (startColor >>> 8) & 0xFF;
        int startBlue = startColor & 0xFF;
        int endAlpha = (endColor >>> 24) & 0xFF;
        int endRed = (endColor >>> 16) & 0xFF;
        int endGreen = (endColor >>> 8) & 0xFF;
        int endBlue = endColor & 0xFF;
        int alpha = Math.round(startAlpha + (endAlpha - startAlpha) * progress);
        int red = Math.round(startRed + (endRed - startRed) * progress);
        int green = Math.round(startGreen + (endGreen - startGreen) * progress);
        int blue = Math.round(startBlue + (endBlue - startBlue) * progress);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * True only for the currently locked, living entity while world outlines are enabled.
     */
    public static boolean isLockedWorldTarget(LivingEntity entity) {
        return MobHealthDisplayConfig.get().worldOutlineEnabled
                && entity != null
                && entity == lockedTarget
                && entity.isAlive();
    }

    /**
     * Looks up the timer by entity id and is false once now reaches the stored end time.
     */
    public static boolean isHologramDamageActive(LivingEntity entity, long now) {
        if (!MobHealthDisplayConfig.get().hologramTintEnabled || entity == null) {
            return false;
        }
        Long endTime = HOLOGRAM_DAMAGE_UNTIL.get(entity.getId());
        return endTime != null && now < endTime;
    }

    /**
     * While the hologram effect is active, the outline pulses between 72% and 100% of the cycle
     * color mixed with white. The sine at now / 45 ms has a period of about 283 ms.
     */
    public static int getWorldOutlineColor(LivingEntity entity, long now) {
        int color = getDynamicWorldHighlightColor(now);
        if (!isHologramDamageActive(entity, now)) {
            return color;
        }
        float pulse = 0.72F + 0.28F * (0.5F + 0.5F * (float) Math.sin(now / 45_000_000.0));
        return interpolateColor(0xFFFFFFFF, color, pulse);
    }

    /**
     * Opaque white is returned as the neutral tint when no effect is active. Otherwise the mix
     * toward a softened cycle color starts at 0.82 and falls to 0.20 as the remaining time runs
     * out. The cycle is sampled 320 ms ahead of the outline.
     */
    public static int getHologramTintColor(LivingEntity entity, long now) {
        Long endTime = HOLOGRAM_DAMAGE_UNTIL.get(entity.getId());
        if (endTime == null || now >= endTime) {
            return 0xFFFFFFFF;
        }

        float remaining = clamp01((endTime - now) / (float) secondsToNanos(MobHealthDisplayConfig.get().hologramDurationSeconds));
        int dynamicColor = getDynamicWorldHighlightColor(now + 320_000_000L);
        int pastelColor = interpolateColor(0xFFE6E6E6, dynamicColor, 0.62F);
        float mix = 0.20F + 0.62F * smoothStep(remaining);
        return interpolateColor(0xFFFFFFFF, pastelColor, mix);
    }

    /**
     * Starts or extends the hologram timer. It reuses the recent impact for this entity or stores
     * a fallback impact, so a critical particle in the next window can still find it. A normal
     * burst is spawned at most once per impact and never after a critical one.
     */
    private static void triggerHologramDamage(LivingEntity entity, long now) {
        if (entity == null || !entity.isAlive()) {
            return;
        }
        HOLOGRAM_DAMAGE_UNTIL.put(entity.getId(), now + secondsToNanos(MobHealthDisplayConfig.get().hologramDurationSeconds));

        AttackImpact impact = getRecentImpact(entity, now);
        if (impact == null) {
            impact = new AttackImpact(entity.getId(), fallbackImpactPosition(Minecraft.getInstance(), entity), now);
            recentAttackImpact = impact;
        }

        if (MobHealthDisplayConfig.get().normalBurstEnabled && !impact.normalBurstSpawned && !impact.criticalBurstSpawned) {
            spawnHologramBurst(Minecraft.getInstance(), entity, impact.position, now, false);
            impact.normalBurstSpawned = true;
        }
    }

    public static boolean shouldReplaceDamageIndicator() {
        return MobHealthDisplayConfig.get().replaceDamageIndicator;
    }

    /**
     * Returns true when the vanilla critical particle is handled here, which requires a living
     * impact target recorded within 1.25 s and a particle close to that target's center. Every
     * particle that matches returns true, but only the first one spawns the critical burst.
     */
    public static boolean handleVanillaCriticalParticle(double x, double y, double z) {
        if (!MobHealthDisplayConfig.get().replaceCriticalEffect) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        long now = System.nanoTime();
        AttackImpact impact = recentAttackImpact;
        if (client.level == null || impact == null || now - impact.capturedAt > CRITICAL_REPLACEMENT_WINDOW_NANOS) {
            return false;
        }

        Entity raw = client.level.getEntity(impact.entityId);
        if (!(raw instanceof LivingEntity target) || !target.isAlive()) {
            return false;
        }

        Vec3 particlePos = new Vec3(x, y, z);
        Vec3 targetCenter = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.52, target.getZ());
        // The radius is at least 3 blocks: a 0.6x1.8 entity gives 0.6 + 0.99 = 1.59, so 3 is used.
        double closeEnough = Math.max(3.0, target.getBbWidth() + target.getBbHeight() * 0.55);
        if (particlePos.distanceToSqr(targetCenter) > closeEnough * closeEnough) {
            return false;
        }

        if (!impact.criticalBurstSpawned) {
            HOLOGRAM_DAMAGE_UNTIL.put(target.getId(), now + secondsToNanos(MobHealthDisplayConfig.get().hologramDurationSeconds));
            spawnHologramBurst(client, target, impact.position, now, true);
            impact.criticalBurstSpawned = true;
            // Marking the normal burst too stops triggerHologramDamage from adding one later for
            // the same impact.
            impact.normalBurstSpawned = true;
        }
        return true;
    }

    /**
     * Null unless the stored impact is for this entity id and under one second old.
     */
    private static AttackImpact getRecentImpact(LivingEntity target, long now) {
        AttackImpact impact = recentAttackImpact;
        if (impact == null || impact.entityId != target.getId() || now - impact.capturedAt > ATTACK_IMPACT_VALID_NANOS) {
            return null;
        }
        return impact;
    }

    /**
     * Prefers the exact crosshair hit when it is on this target, else a point at 58% of its height
     * on its axis.
     */
    private static Vec3 fallbackImpactPosition(Minecraft client, LivingEntity target) {
        if (client.hitResult instanceof EntityHitResult entityHit && entityHit.getEntity() == target) {
            return entityHit.getLocation();
        }
        return new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.58, target.getZ());
    }

    /**
     * Removes expired timers through the iterator, which avoids ConcurrentModificationException
     * during the loop, and drops a stored impact older than the critical window.
     */
    private static void tickHologramEffects(Minecraft client, long now) {
        Iterator<Map.Entry<Integer, Long>> iterator = HOLOGRAM_DAMAGE_UNTIL.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Long> entry = iterator.next();
            if (now >= entry.getValue()) {
                iterator.remove();
            }
        }

        if (recentAttackImpact != null && now - recentAttackImpact.capturedAt > CRITICAL_REPLACEMENT_WINDOW_NANOS) {
            recentAttackImpact = null;
        }
    }

    /**
     * Builds an orthonormal basis around the direction from the body center to the impact.
     * Directions mix mostly the normal with Gaussian tangent spread, plus an upward kick and spawn
     * jitter. The RNG seed combines time and entity id, so bursts differ between entities hit at
     * the same instant.
     */
    private static void spawnHologramBurst(Minecraft client, LivingEntity target, Vec3 impactPos, long now, boolean critical) {
        if (client.level == null) {
            return;
        }

        long seed = now ^ ((long) target.getId() * -7046029254386353131L);
        Random random = new Random(seed);

        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        Vec3 targetCenter = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.52, target.getZ());
        Vec3 normal = impactPos.subtract(targetCenter);
        // An impact at the center gives no direction, so it falls back to the player's eye
        // direction and then to a fixed vector.
        if (normal.lengthSqr() < 0.0001 && client.player != null) {
            normal = impactPos.subtract(client.player.getEyePosition(1.0F));
        }
        if (normal.lengthSqr() < 0.0001) {
            normal = new Vec3(0.0, 0.35, 1.0);
        }
        normal = normal.normalize();

        // A near-vertical normal would be almost parallel to the up axis and make the cross
        // product degenerate, so the X axis is used instead.
        Vec3 axisRef = Math.abs(normal.y) < 0.86 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 tangent = normal.cross(axisRef).normalize();
        Vec3 bitangent = normal.cross(tangent).normalize();
        Vec3 inheritedVelocity = target.getDeltaMovement().scale(config.inheritedMotion);

        int count = critical ? config.criticalParticleCount : config.normalParticleCount;
        for (int i = 0; i < count; i++) {
            double normalMix = critical ? 0.72 + random.nextDouble() * 1.12 : 0.52 + random.nextDouble() * 0.88;
            double tangentMix = random.nextGaussian() * (critical ? 0.78 : 0.62);
            double bitangentMix = random.nextGaussian() * (critical ? 0.78 : 0.62);
            Vec3 direction = normal.scale(normalMix)
                    .add(tangent.scale(tangentMix))
                    .add(bitangent.scale(bitangentMix));
            if (direction.lengthSqr() < 0.0001) {
                direction = normal;
            } else {
                direction = direction.normalize();
            }

            double baseSpeed = critical ? 0.155 + random.nextDouble() * 0.205 : 0.075 + random.nextDouble() * 0.125;
            double multiplier = critical ? config.criticalSpeedMultiplier : config.normalSpeedMultiplier;
            double speed = baseSpeed * multiplier;

            Vec3 velocity = direction.scale(speed).add(inheritedVelocity);
            velocity = velocity.add(0.0, critical ? 0.018 + random.nextDouble() * 0.080 : 0.010 + random.nextDouble() * 0.052, 0.0);

            double jitter = critical ? 0.075 : 0.050;
            Vec3 spawn = impactPos
                    .add(tangent.scale((random.nextDouble() - 0.5) * jitter))
                    .add(bitangent.scale((random.nextDouble() - 0.5) * jitter))
                    .add(normal.scale(0.012 + random.nextDouble() * 0.025));

            // The color is sampled up to 950 ms ahead in the cycle so particles vary, and alpha is
            // masked off, leaving RGB for the dust options.
            int particleColor = getDynamicWorldHighlightColor(now + random.nextLong(950_000_000L));
            int rgb = particleColor & 0x00FFFFFF;
            float baseScale = critical ? 0.62F + random.nextFloat() * 0.58F : 0.46F + random.nextFloat() * 0.46F;
            float scale = (float) (baseScale * config.particleScaleMultiplier);
            DustParticleOptions dust = new DustParticleOptions(rgb, scale);

            // createParticle may return null, in which case the lifetime and physics setup are
            // skipped.
            Particle particle = client.particleEngine.createParticle(dust, spawn.x, spawn.y, spawn.z, velocity.x, velocity.y, velocity.z);
            if (particle != null) {
                int baseLifetime = critical ? 19 + random.nextInt(20) : 13 + random.nextInt(17);
                int lifetime = Math.max(1, (int) Math.round(baseLifetime * config.particleLifetimeMultiplier));
                float baseGravity = critical ? 0.28F + random.nextFloat() * 0.52F : 0.34F + random.nextFloat() * 0.58F;
                float gravity = (float) (baseGravity * config.particleGravityMultiplier);
                float baseDrag = critical ? 0.875F + random.nextFloat() * 0.070F : 0.890F + random.nextFloat() * 0.060F;
                float drag = applyDragMultiplier(baseDrag, config.particleDragMultiplier);

                particle.setLifetime(lifetime);
                particle.setParticleSpeed(velocity.x, velocity.y, velocity.z);

                // The cast needs the particle's class to implement ParticlePhysicsAccessor;
                // otherwise it throws ClassCastException.
                ParticlePhysicsAccessor physicsAccessor = (ParticlePhysicsAccessor) particle;
                physicsAccessor.mobhealthdisplay$setGravity(gravity);
                physicsAccessor.mobhealthdisplay$setFriction(drag);
                physicsAccessor.mobhealthdisplay$setHasPhysics(true);
            }
        }

        // Critical hits add core particles at the exact impact point with higher speed. Their
        // color cycles by index: a multiple of 3 takes the first value, other even indices the
        // second, the rest the third.
        if (critical) {
            int coreCount = config.criticalCoreParticleCount;
            for (int i = 0; i < coreCount; i++) {
                Vec3 direction = normal.scale(0.90 + random.nextDouble() * 0.85)
                        .add(tangent.scale(random.nextGaussian() * 0.48))
                        .add(bitangent.scale(random.nextGaussian() * 0.48))
                        .normalize();
                double speed = (0.285 + random.nextDouble() * 0.245) * config.criticalSpeedMultiplier;
                Vec3 velocity = direction.scale(speed).add(0.0, 0.035 + random.nextDouble() * 0.095, 0.0);
                int color = i % 3 == 0 ? 0x43D4FF : (i % 2 == 0 ? 0xFF55C8 : 0x4F82FF);
                DustParticleOptions dust = new DustParticleOptions(color, (float) ((0.55F + random.nextFloat() * 0.35F) * config.particleScaleMultiplier));
                Particle particle = client.particleEngine.createParticle(dust, impactPos.x, impactPos.y, impactPos.z, velocity.x, velocity.y, velocity.z);
                if (particle != null) {
                    particle.setLifetime(Math.max(1, (int) Math.round((10 + random.nextInt(12)) * config.particleLifetimeMultiplier)));
                    particle.setParticleSpeed(velocity.x, velocity.y, velocity.z);
                    ParticlePhysicsAccessor physicsAccessor = (ParticlePhysicsAccessor) particle;
                    physicsAccessor.mobhealthdisplay$setGravity((float) ((0.22F + random.nextFloat() * 0.40F) * config.particleGravityMultiplier));
                    physicsAccessor.mobhealthdisplay$setFriction(applyDragMultiplier(0.84F + random.nextFloat() * 0.07F, config.particleDragMultiplier));
                    physicsAccessor.mobhealthdisplay$setHasPhysics(true);
                }
            }
        }
    }

    /**
     * One recorded attack. The mutable flags let triggerHologramDamage and
     * handleVanillaCriticalParticle spawn at most one burst of each kind per impact.
     */
    private static final class AttackImpact {
        private final int entityId;
        private final Vec3 position;
        private final long capturedAt;
        private boolean normalBurstSpawned;
        private boolean criticalBurstSpawned;

        private AttackImpact(int entityId, Vec3 position, long capturedAt) {
            this.entityId = entityId;
            this.position = position;
            this.capturedAt = capturedAt;
        }
    }

    /**
     * Centers the text within centerWidth starting at startX; wider text starts at startX. At
     * scale 1.6, step is 8 and a space is 3, so "15 / 20" measures 5 * 8 + 2 * 3 = 46 and is
     * offset (77 - 46) / 2 = 15. Characters missing from DIGIT_GLYPHS advance without drawing.
     */
    private static void drawDigitTextCentered(GuiGraphicsExtractor context, String text, int startX, int y, int centerWidth,
                                             float scale, int opacityColor) {
        int digitW = Math.max(3, scaled(5.00F, scale));
        int digitH = Math.max(4, scaled(5.80F, scale));
        int step = Math.max(3, scaled(4.70F, scale));
        int spaceWidth = Math.max(1, scaled(1.60F, scale));

        int textWidth = measureDigitText(text, step, spaceWidth);
        int x = startX + Math.max(0, (centerWidth - textWidth) / 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                x += spaceWidth;
                continue;
            }
            int index = DIGIT_GLYPHS.indexOf(c);
            if (index < 0) {
                x += step;
                continue;
            }
            context.blit(RenderPipelines.GUI_TEXTURED, DIGITS_TEXTURE, x, y, index * DIGIT_CELL_WIDTH, 0.0F,
                    digitW, digitH, DIGIT_CELL_WIDTH, DIGIT_CELL_HEIGHT,
                    DIGIT_ATLAS_WIDTH, DIGIT_CELL_HEIGHT, opacityColor);
            x += step;
        }
    }

    /**
     * Uses the same advances as the drawing loop, so centering matches what is drawn.
     */
    private static int measureDigitText(String text, int step, int spaceWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) == ' ' ? spaceWidth : step;
        }
        return width;
    }

    /**
     * Opacity 0.5 gives alpha 128, so the tint is 0x80FFFFFF: white RGB leaves texture colors
     * unchanged.
     */
    private static int opacityTintColor(double opacity) {
        int alpha = clampInt((int) Math.round(clampDouble(opacity, 0.0, 1.0) * 255.0), 0, 255);
        return (alpha << 24) | 0x00FFFFFF;
    }

    /**
     * At least 1 ns, so the periods used with floorMod and the hologram duration used as a divisor
     * are never zero.
     */
    private static long secondsToNanos(double seconds) {
        return Math.max(1L, (long) (seconds * 1_000_000_000.0));
    }

    /**
     * Scales the per-tick loss (1 - friction): base 0.9 with multiplier 2 gives 0.8, and the
     * result is clamped to 0.65..0.995.
     */
    private static float applyDragMultiplier(float baseFriction, double multiplier) {
        return clampFloat((float) (1.0 - (1.0 - baseFriction) * multiplier), 0.650F, 0.995F);
    }

    private static int scaled(float base, float scale) {
        return Math.round(base * scale);
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Values within 0.01 of a whole number print as integers (19.996 gives "20"); others print one
     * decimal. Locale.ROOT guarantees the '.' that the digit atlas contains.
     */
    private static String formatNumber(float value) {
        int rounded = Math.round(value);
        if (Math.abs(value - rounded) < 0.01F) {
            return Integer.toString(rounded);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
