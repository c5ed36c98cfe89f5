/*
 * Exposes setters for a particle's private gravity, friction and hasPhysics fields, so code
 * holding a Particle can cast it to this interface and retune its motion.
 */
package com.mirovo.mobhealthdisplay.client.mixin;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticlePhysicsAccessor {
    @Accessor("gravity")
    void mobhealthdisplay$setGravity(float gravity);

    @Accessor("friction")
    void mobhealthdisplay$setFriction(float friction);

    @Accessor("hasPhysics")
    void mobhealthdisplay$setHasPhysics(boolean hasPhysics);
}
