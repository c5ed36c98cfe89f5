/*
 * Checks the in-world effects on the staged mob, read from the frame's "entity <id>" render-state
 * line. The locked mob gets an opaque outline whose colour changes over time. A hit mob gets a
 * coloured tint for hologramDurationSeconds, while the HUD portrait stays untinted. Both effects
 * can be switched off, and the portrait's alpha is the model alpha times hudOpacity.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldEffectsTest extends TestGame.Staged {
    @BeforeEach
    void prepare() {
        TestGame.frame();
    }

    /** {outline, tint} of the entity's world render state in a frame. */
    private static String[] state(List<String> lines, LivingEntity entity) {
        // Words 3 and 5 of the entity line hold the outline and tint colours as ARGB hex.
        String[] words = TestGame.line(lines, "entity " + entity.getId() + " ").split(" ");
        return new String[] {words[3], words[5]};
    }

    private void hit() {
        game.tick();
        game.attack(mob, false);
        TestGame.frame();
    }

    @Test
    void theLockedMobGetsTheCyclingOutlineAndAHitMobThePastelTintForItsDuration() throws Exception {
        LivingEntity other = TestGame.addMob(-2, 0);
        String[] locked = state(TestGame.frame(), mob);
        assertTrue(locked[0].startsWith("ff"), locked[0]);
        assertEquals("ffffffff", locked[1]);
        // An unlocked mob's outline is fully transparent.
        assertEquals("00000000", state(TestGame.frame(), other)[0]);
        Thread.sleep(250);
        // 250 ms later the locked mob's outline colour has moved on.
        assertNotEquals(locked[0], state(TestGame.frame(), mob)[0]);

        MobHealthDisplayConfig.get().hologramDurationSeconds = 0.5;
        hit();
        List<String> lines = TestGame.frame();
        String tint = state(lines, mob)[1];
        assertTrue(tint.startsWith("ff") && !tint.equals("ffffffff"), tint);
        assertTrue(TestGame.line(lines, "portrait ").endsWith("tint ffffffff"));
        // 600 ms is longer than the 0.5 s duration, so the tint is back to white.
        Thread.sleep(600);
        assertEquals("ffffffff", state(TestGame.frame(), mob)[1]);
    }

    @Test
    void outlineAndTintCanBeSwitchedOff() {
        MobHealthDisplayConfig.get().worldOutlineEnabled = false;
        MobHealthDisplayConfig.get().hologramTintEnabled = false;
        hit();
        assertEquals("00000000", state(TestGame.frame(), mob)[0]);
        assertEquals("ffffffff", state(TestGame.frame(), mob)[1]);
    }

    @Test
    void thePortraitAlphaIsTheModelAlphaTimesTheHudOpacity() {
        mob.setInvisible(true);
        MobHealthDisplayConfig.get().hudOpacity = 0.5;
        List<String> lines = TestGame.frame();
        assertTrue(TestGame.line(lines, "portrait ").endsWith("tint 13ffffff"));
        // The invisible mob's model alpha is 26 hex, which is 38. At opacity 0.5 the portrait gets
        // 13 hex, which is 19, half of it.
        assertEquals("26ffffff", state(lines, mob)[1]);
    }
}
