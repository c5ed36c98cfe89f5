// Stand-in for Minecraft's particle type registry.
package net.minecraft.core.particles;

/**
 * Three types only; the game registers many more.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("damage_indicator");
    public static final ParticleType DUST = new ParticleType("dust");

    private ParticleTypes() {
    }
}
