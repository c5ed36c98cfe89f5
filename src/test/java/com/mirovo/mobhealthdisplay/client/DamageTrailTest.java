/*
 * Checks the damage trail behind the target HUD's health bar, read from the frame's blit of a
 * damage_fine texture page. After a 10-damage hit, the trail stays at the old health for the hold
 * time and then slides down to the new health. Healing above the trail removes it. Trail states
 * span two texture pages: a state's number is its 34-pixel row, plus 401 when the row is on page
 * 1.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DamageTrailTest extends TestGame.Staged {
    @BeforeEach
    void prepare() {
        game.player.setAttributeBaseValue(Attributes.ATTACK_DAMAGE, 10.0);
    }

    /** The damage trail blit's texture page and source row, or null when no trail is drawn. */
    private static String trail() {
        String line = TestGame.line(TestGame.frame(), "target_health_damage_fine_");
        return line == null ? null : line.replaceAll(".*fine_(\\d)\\.png .* uv 0,(\\d+) .*", "$1:$2");
    }

    private static int row(String trail) {
        // Each state is a 34-pixel row, so v 13566 / 34 gives row 399.
        return Integer.parseInt(trail.split(":")[1]) / 34;
    }

    @Test
    void theTrailHoldsAtTheOldHealthThenFollowsDownAndHealingSnapsItUp() throws Exception {
        MobHealthDisplayConfig.get().damageTrailFollowSpeed = 14.0;
        MobHealthDisplayConfig.get().damageTrailHoldSeconds = 1.0;
        assertNull(trail());
        game.attack(mob, false);
        // Page 1, row 399 gives state 399 + 401 = 800, the health before the hit. It is still the
        // same half a second later, inside the one-second hold.
        assertEquals("1:13566", trail());
        Thread.sleep(500);
        assertEquals("1:13566", trail());

        Thread.sleep(600);
        int previous = 800;
        // Polled every 60 ms until the trail disappears, the state may only fall and may never
        // pass 400, the state for the 10 health left after the hit.
        for (String now = trail(); now != null; now = trail()) {
            int state = row(now) + (now.startsWith("1") ? 401 : 0);
            assertTrue(state <= previous && state >= 400, now);
            previous = state;
            Thread.sleep(60);
        }
        assertEquals(400, previous);

        mob.setHealth(4.0F);
        // Dropping to 4 health shows the trail at page 0, row 400, which is still the previous
        // health. Healing to 20 hides it.
        assertEquals("0:13600", trail());
        mob.setHealth(20.0F);
        assertNull(trail());
    }

    @Test
    void trailStatesSplitOverTwoPagesOf401Rows() {
        // With 800 max health the state equals the health: 400 is the last row of page 0 and 401
        // the first row of page 1.
        mob.setAttributeBaseValue(Attributes.MAX_HEALTH, 800.0);
        mob.setHealth(400.0F);
        TestGame.frame();
        mob.setHealth(100.0F);
        assertEquals(400, row(trail()));
        assertTrue(trail().startsWith("0:"));

        mob.setHealth(401.0F);
        TestGame.frame();
        mob.setHealth(100.0F);
        assertEquals("1:0", trail());
    }
}
