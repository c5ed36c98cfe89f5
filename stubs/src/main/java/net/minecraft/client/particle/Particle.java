// Stand-in for Minecraft's client particle: ages, falls, slows by its friction and goes at the end of its lifetime.
package net.minecraft.client.particle;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    private final ParticleOptions options;
    private double x;
    private double y;
    private double z;
    private double xd;
    private double yd;
    private double zd;
    private int age;
    /**
     * Vanilla draws a random lifetime, while this stub always starts at 20 ticks.
     */
    private int lifetime = 20;

    public Particle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        this.options = options;
        this.x = x;
        this.y = y;
        this.z = z;
        // Vanilla adds random spread to this speed, while here it stays exact.
        setParticleSpeed(xd, yd, zd);
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public boolean isAlive() {
        return age < lifetime;
    }

    public void tick() {
        age++;
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "particle %s at %.2f,%.2f,%.2f lifetime %d gravity %.3f friction %.3f",
                options, x, y, z, lifetime, gravity, friction);
    }
}
