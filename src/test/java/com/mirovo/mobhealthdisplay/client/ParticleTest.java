/*
 * Checks the dust bursts the mod spawns on hits and how it filters vanilla crit and
 * damage-indicator particles. TestGame.dust parses each frame into {x, y, z, lifetime, gravity,
 * friction, scale}, and each case attacks the staged mob and reads what was created. A burst is
 * spawned once per hit, so a later frame still holds the same count. The crit filter applies only
 * near the mob just hit and only for a short window.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParticleTest extends TestGame.Staged {
    @BeforeEach
    void prepare() {
        TestGame.frame();
        game.tick();
    }

    /**
     * Inclusive range check with 0.001 of slack at each end.
     */
    private static boolean within(double value, double low, double high) {
        return value >= low - 0.001 && value <= high + 0.001;
    }

    @Test
    void aHitSpawnsOneNormalBurstAtTheImpactWithTheSetMultipliers() {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        config.normalParticleCount = 7;
        config.particleLifetimeMultiplier = 2.0;
        config.particleGravityMultiplier = 0.0;
        config.particleScaleMultiplier = 2.0;
        config.particleDragMultiplier = 2.0;
        Vec3 impact = game.hitResult.getLocation();
        game.attack(mob, false);

        List<double[]> burst = TestGame.dust(TestGame.frame());
        assertEquals(7, burst.size());
        for (double[] particle : burst) {
            // Every particle must start within 0.1 block of the aimed point, that is, a squared
            // distance below 0.01.
            assertTrue(new Vec3(particle[0], particle[1], particle[2]).distanceToSqr(impact) < 0.01);
            assertTrue(within(particle[3], 26, 58) && particle[4] == 0.0, () -> Arrays.toString(particle));
            assertTrue(within(particle[5], 0.78, 0.90) && within(particle[6], 0.92, 1.84), () -> Arrays.toString(particle));
        }
        // A later frame still has 7 particles, so the burst is not spawned again on each frame.
        assertEquals(7, TestGame.dust(TestGame.frame()).size());
    }

    @Test
    void aCriticalHitReplacesVanillaCritParticlesWithOneCriticalBurst() {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        config.criticalParticleCount = 5;
        config.criticalCoreParticleCount = 20;
        config.particleDragMultiplier = 3.0;
        game.attack(mob, true);

        List<String> lines = TestGame.frame();
        assertEquals(0, TestGame.count(lines, "minecraft:crit"));
        List<double[]> burst = TestGame.dust(lines);
        // 5 critical plus 20 core particles make 25, and with drag 3 the lowest friction is
        // exactly 0.65.
        assertEquals(25, burst.size());
        assertEquals(0.65, burst.stream().mapToDouble(particle -> particle[5]).min().orElseThrow(), 1e-9);
        assertEquals(25, TestGame.dust(TestGame.frame()).size());
    }

    @Test
    void critParticlesAreReplacedOnlyWhenSetNearTheAttackedMobAndWithinTheWindow() throws Exception {
        MobHealthDisplayConfig.get().replaceCriticalEffect = false;
        game.attack(mob, true);
        List<String> lines = TestGame.frame();
        // With replacement off, the 16 vanilla crits stay and the normal burst of 42, the default
        // count, is added to them.
        assertEquals(16, TestGame.count(lines, "minecraft:crit"));
        assertEquals(42, TestGame.dust(lines).size());

        MobHealthDisplayConfig.get().replaceCriticalEffect = true;
        game.tick();
        game.attack(mob, true);
        // With replacement on, a crit created 4 blocks from the mob still appears and one 2 blocks
        // away is dropped. After 1.3 s even a crit at the mob appears again, so the filter is
        // bounded both in distance and in time.
        assertNotNull(game.particleEngine.createParticle(ParticleTypes.CRIT, mob.getX() + 4, mob.getY() + 1, mob.getZ(), 0, 0, 0));
        assertNull(game.particleEngine.createParticle(ParticleTypes.CRIT, mob.getX() + 2, mob.getY() + 1, mob.getZ(), 0, 0, 0));
        Thread.sleep(1300);
        assertNotNull(game.particleEngine.createParticle(ParticleTypes.CRIT, mob.getX(), mob.getY() + 1, mob.getZ(), 0, 0, 0));
    }

    @Test
    void damageIndicatorsAreDroppedOnlyWhileReplacementIsOn() {
        game.attack(mob, false);
        assertEquals(0, TestGame.count(TestGame.frame(), "minecraft:damage_indicator"));
        MobHealthDisplayConfig.get().replaceDamageIndicator = false;
        game.tick();
        game.attack(mob, false);
        // Damage indicators are dropped by default and pass through once replaceDamageIndicator is
        // off.
        assertEquals(1, TestGame.count(TestGame.frame(), "minecraft:damage_indicator"));
    }
}
