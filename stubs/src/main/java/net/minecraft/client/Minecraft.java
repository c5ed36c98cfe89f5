// Stand-in for the Minecraft client: runs the mods' client entrypoints, then ticks, draws frames, attacks and shows screens.
package net.minecraft.client;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    /**
     * One reach of 3 serves both blocks and entities here, while vanilla reads the player's block
     * and entity interaction range attributes, which are 4.5 and 3 in survival.
     */
    private static final double REACH = 3.0;
    private static Minecraft instance;

    public Player player;
    public Level level;
    public HitResult hitResult;
    public Screen screen;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final Font font = new Font();
    private final Window window = new Window(1920, 1080, 3.0);
    private final Random random = new Random();

    public Minecraft() {
        instance = this;
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public Entity getCameraEntity() {
        // This is always the player here, while vanilla returns the camera entity, which can
        // differ while spectating.
        return player;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Null closes the screen even with no level open, where vanilla would show the title
        // screen instead; vanilla also calls removed() on the old screen, which this stub skips.
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, screen.width, screen.height);
        }
    }

    /** Every entity's tick count goes up, particles tick, and the crosshair target is picked again. */
    public void tick() {
        if (level != null) {
            level.entitiesForRendering().forEach(Entity::tick);
        }
        particleEngine.tick();
        hitResult = null;
        if (player != null) {
            Vec3 eye = player.getEyePosition(1.0F);
            Vec3 reach = player.getViewVector(1.0F).scale(REACH);
            HitResult block = player.pick(REACH, 1.0F, false);
            EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, eye, eye.add(reach),
                    player.getBoundingBox().expandTowards(reach).inflate(1.0), Entity::isPickable, eye.distanceToSqr(block.getLocation()));
            hitResult = entity != null ? entity : block;
        }
    }

    /** Draws one frame: the living entities' render states, the HUD elements, the open screen and the live particles. */
    public List<String> frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (level != null) {
            for (Entity entity : level.entitiesForRendering()) {
                if (entity instanceof LivingEntity living && entity != getCameraEntity()) {
                    LivingEntityRenderer renderer = new LivingEntityRenderer();
                    LivingEntityRenderState state = renderer.createRenderState();
                    renderer.extractRenderState(living, state, 1.0F);
                    graphics.add(String.format(Locale.ROOT, "entity %d outline %08x tint %08x",
                            entity.getId(), state.outlineColor, renderer.getModelTint(state)));
                }
            }
        }
        HudElementRegistry.render(graphics, DeltaTracker.ONE);
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 1.0F);
        }
        particleEngine.getParticles().forEach(particle -> graphics.add(particle.toString()));
        return graphics.lines();
    }

    /** The player attacks: the callback may cancel, else the target is hurt and the hit particles spawn. */
    public void attack(LivingEntity target, boolean critical) {
        EntityHitResult aimed = hitResult instanceof EntityHitResult hit && hit.getEntity() == target ? hit : null;
        if (AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, target, aimed) != InteractionResult.PASS) {
            return;
        }
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * (critical ? 1.5F : 1.0F);
        target.hurt(player, damage);
        double centerY = target.getY() + target.getBbHeight() * 0.5;
        for (int i = 0; i < Math.max(1, (int) (damage * 0.5F)); i++) {
            particleEngine.createParticle(ParticleTypes.DAMAGE_INDICATOR, target.getX(), centerY, target.getZ(),
                    random.nextGaussian() * 0.2, 0.2, random.nextGaussian() * 0.2);
        }
        // All 16 crit particles appear at once here, while vanilla spawns them through an emitter
        // that repeats for a few ticks.
        for (int i = 0; critical && i < 16; i++) {
            particleEngine.createParticle(ParticleTypes.CRIT,
                    target.getX() + (random.nextDouble() - 0.5) * target.getBbWidth(),
                    target.getY() + random.nextDouble() * target.getBbHeight(),
                    target.getZ() + (random.nextDouble() - 0.5) * target.getBbWidth(),
                    random.nextGaussian(), random.nextGaussian() + 0.2, random.nextGaussian());
        }
    }

    /** A mob hurts the player with its attack damage. */
    public void hurtPlayer(LivingEntity mob) {
        player.hurt(mob, (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
}
