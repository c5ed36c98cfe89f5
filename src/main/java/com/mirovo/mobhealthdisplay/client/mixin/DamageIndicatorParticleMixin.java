/*
 * Hooks the start of the particle engine's createParticle call and drops damage-indicator and
 * critical-hit particles when the mod's client logic claims them. Cancelling with a null return
 * means no particle object is built for that request. Because require = 0 makes the injection
 * optional, the game still loads if that method signature is not found.
 */
package com.mirovo.mobhealthdisplay.client.mixin;

import com.mirovo.mobhealthdisplay.client.MobHealthDisplayClient;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ParticleEngine.class)
public abstract class DamageIndicatorParticleMixin {
    @Inject(
            method = "createParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void mobhealthdisplay$replaceCombatParticles(
            ParticleOptions options,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            CallbackInfoReturnable<Particle> cir
    ) {
        if (options.getType() == ParticleTypes.DAMAGE_INDICATOR && MobHealthDisplayClient.shouldReplaceDamageIndicator()) {
            cir.setReturnValue(null);
            return;
        }
        // The crit callback receives the particle position and is only reached for crit particles.
        // A false result lets vanilla spawn the particle as usual.
        if (options.getType() == ParticleTypes.CRIT && MobHealthDisplayClient.handleVanillaCriticalParticle(x, y, z)) {
            cir.setReturnValue(null);
        }
    }
}
