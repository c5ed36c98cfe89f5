// Stand-in for Minecraft's coloured dust particle options.
package net.minecraft.core.particles;

import java.util.Locale;

public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        // Vanilla clamps the scale to 0.01..4, and this stub does not.
        this.scale = scale;
    }

    @Override
    public ParticleType getType() {
        return ParticleTypes.DUST;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s color %06x scale %.3f", getType(), color, scale);
    }
}
