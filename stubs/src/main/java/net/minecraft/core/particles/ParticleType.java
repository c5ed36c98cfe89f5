// Stand-in for Minecraft's particle type.
package net.minecraft.core.particles;

public class ParticleType {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    /**
     * The minecraft namespace is fixed here, not read from a registry.
     */
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
