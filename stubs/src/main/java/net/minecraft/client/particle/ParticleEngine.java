// Stand-in for Minecraft's particle engine: keeps the live particles.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Every type becomes a plain Particle here, while vanilla uses the type's provider.
        Particle particle = new Particle(options, x, y, z, xd, yd, zd);
        particles.add(particle);
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> getParticles() {
        return particles;
    }
}
