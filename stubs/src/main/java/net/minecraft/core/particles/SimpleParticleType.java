// Stand-in for Minecraft's particle type that is its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }

    @Override
    public ParticleType getType() {
        return this;
    }
}
