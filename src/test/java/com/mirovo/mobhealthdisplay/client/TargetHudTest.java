/*
 * Checks which mob the target HUD shows and how it is drawn, using the frame's blit lines and the
 * "portrait <id>" line that names the drawn mob. The HUD shows the aimed mob within the set
 * distance and line of sight, or a mob the player has just hit or been hurt by. It keeps that lock
 * for targetLockSeconds after aim, combat or health changes stop. Nothing is drawn when the HUD is
 * disabled, the GUI is hidden or no level is loaded.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class TargetHudTest extends TestGame.Staged {
    /** The id of the mob whose portrait the HUD draws, or -1 when nothing is drawn. */
    private static int drawnTarget() {
        String portrait = TestGame.line(TestGame.frame(), "portrait ");
        // The second word of the portrait line is the entity id.
        return portrait == null ? -1 : Integer.parseInt(portrait.split(" ")[1]);
    }

    @Test
    void theAimedMobIsDrawnWithItsHealthArmorAndDigitsAtTheSetPlace() {
        mob.setHealth(15.0F);
        mob.setAttributeBaseValue(Attributes.ARMOR, 10.0);
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        config.hudScale = 1.5;
        config.hudOpacity = 0.5;
        config.hudHorizontalPercent = 100.0;
        config.hudVerticalPercent = 50.0;
        List<String> lines = TestGame.frame();

        // Each layer fills 468x48 on screen while its texture region is 936x96, and opacity 0.5
        // appears as alpha 80 in hex, which is 128 of 255.
        assertNotNull(TestGame.line(lines, "target_hud_background.png at 168,156 size 468x48 uv 0,0 region 936x96 of 936x96 color 80ffffff"));
        assertNotNull(TestGame.line(lines, "portrait " + mob.getId()));
        assertNotNull(TestGame.line(lines, "target_health_states.png at 168,156 size 468x48 uv 0,7200"));
        assertNotNull(TestGame.line(lines, "target_armor_states.png at 168,156 size 468x48 uv 0,4800"));
        assertNotNull(TestGame.line(lines, "target_armor_marker_states.png at 168,156 size 468x48 uv 0,4800"));
        assertNotNull(TestGame.line(lines, "target_hud_frame.png"));
        assertNotNull(TestGame.line(lines, "target_portrait_highlight_states.png"));
        List<String> digits = lines.stream().filter(line -> line.contains("target_digits"))
                .map(line -> line.replaceAll(".* uv (\\d+),0 .*", "$1")).toList();
        // The digit glyphs are checked by their u offsets, in the order they are drawn.
        assertEquals(List.of("24", "120", "240", "48", "0"), digits);
    }

    @Test
    void nothingIsDrawnWhenTheHudIsOffTheGuiHiddenOrNoWorldLoaded() {
        MobHealthDisplayConfig.get().enabled = false;
        // Each of the three conditions hides the HUD on its own, and each is undone before the
        // next one is tested.
        assertEquals(-1, drawnTarget());
        MobHealthDisplayConfig.get().enabled = true;
        game.options.hideGui = true;
        assertEquals(-1, drawnTarget());
        game.options.hideGui = false;
        game.level = null;
        assertEquals(-1, drawnTarget());
    }

    @Test
    void aMobBehindASolidBoxOrBeyondTheDistanceIsNotLocked() throws Exception {
        LivingEntity far = TestGame.addMob(3, 10);
        game.player.lookAt(far.getEyePosition(1));
        MobHealthDisplayConfig.get().targetDistance = 8.0;
        // The far mob at x 3, z 10 lies beyond 8 blocks but within 12, so only the larger
        // targetDistance locks it.
        assertEquals(-1, drawnTarget());
        MobHealthDisplayConfig.get().targetDistance = 12.0;
        assertEquals(far.getId(), drawnTarget());

        mob = TestGame.stage();
        // A thin solid box between the player and the freshly staged mob blocks the line of sight,
        // so the mob is no longer locked.
        Minecraft.getInstance().level.addSolidBox(new AABB(-2, 0, 1.5, 2, 3, 1.6));
        assertEquals(-1, drawnTarget());
    }

    @Test
    void aHitOrHurtingMobTakesTheLockButANewlyAimedMobWins() {
        LivingEntity attacker = TestGame.addMob(2, 0);
        LivingEntity other = TestGame.addMob(-2, 0);
        // The staged mob is aimed at, so it holds the lock before any combat.
        assertEquals(mob.getId(), drawnTarget());

        // Hurt by one mob while hitting another in the same tick: the attacker takes the lock.
        TestGame.lookAway();
        game.tick();
        game.attack(other, false);
        game.hurtPlayer(attacker);
        assertEquals(attacker.getId(), drawnTarget());

        // Hurt first, then a later hit in the same frame: the mob the player hit keeps it.
        game.tick();
        game.hurtPlayer(attacker);
        game.tick();
        game.attack(other, false);
        assertEquals(other.getId(), drawnTarget());

        // Aiming at a mob that is not locked wins over combat in the same frame.
        game.tick();
        game.hurtPlayer(attacker);
        game.player.lookAt(mob.getEyePosition(1));
        assertEquals(mob.getId(), drawnTarget());
    }

    @Test
    void theLockLapsesAfterTheSetSecondsWithoutAimCombatOrHealthChange() throws Exception {
        MobHealthDisplayConfig.get().targetLockSeconds = 1.0;
        assertEquals(mob.getId(), drawnTarget());
        TestGame.lookAway();
        Thread.sleep(600);
        // The health change 0.6 s after looking away restarts the one-second lock. The lock still
        // holds 0.6 s later and is gone 1.2 s after that.
        mob.setHealth(10.0F);
        assertEquals(mob.getId(), drawnTarget());
        Thread.sleep(600);
        assertEquals(mob.getId(), drawnTarget());
        Thread.sleep(1200);
        assertEquals(-1, drawnTarget());
    }
}
