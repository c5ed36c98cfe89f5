/*
 * Checks the mod's start-up as loaded through fabric.mod.json. The first start writes a settings
 * file of defaults, the render-state and particle mixins are applied, and the target HUD element
 * is drawn between the hotbar and chat. It also checks that crit particles are replaced after an
 * attack and that the options screen shows the mod's button.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mirovo.mobhealthdisplay.client.mixin.ParticlePhysicsAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theGameLoadsTheModFromItsFabricModJson() throws Exception {
        // TestGame.start deletes the settings file only before the game's first start, so the file
        // read next is the one written while starting.
        Minecraft game = TestGame.start();

        JsonObject saved = TestGame.savedFile();
        assertEquals("auto", saved.get("interfaceLanguage").getAsString());
        assertEquals(64.0, saved.get("targetDistance").getAsDouble());
        assertEquals(42, saved.get("normalParticleCount").getAsInt());
        assertInstanceOf(HologramRenderStateAccess.class, new LivingEntityRenderer().createRenderState());
        assertInstanceOf(ParticlePhysicsAccessor.class, new Particle(ParticleTypes.CRIT, 0, 0, 0, 0, 0, 0));

        LivingEntity mob = TestGame.stage();
        List<String> lines = TestGame.frame();
        int hud = lines.indexOf(TestGame.line(lines, "target_hud_background"));
        // The registry order puts the HUD element after the hotbar and before chat.
        assertTrue(lines.indexOf("hud minecraft:hotbar") < hud && hud < lines.indexOf("hud minecraft:chat"), lines.toString());

        // The attack hook records the impact that lets a critical hit's vanilla particles be replaced.
        game.attack(mob, true);
        assertEquals(0, TestGame.count(TestGame.frame(), "minecraft:crit"));

        game.setScreen(new OptionsScreen());
        assertEquals(1, TestGame.count(TestGame.frame(), "Mob Health Display..."));
    }
}
