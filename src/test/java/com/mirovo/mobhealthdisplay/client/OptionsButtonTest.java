/*
 * Checks the button the mod adds to the game's options screen. It tests where the button sits,
 * that it opens the settings on the HUD page, that Escape returns to the same options screen, and
 * that registering the hook twice still adds only one button.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.Test;

class OptionsButtonTest {
    @Test
    void theOptionsScreenGetsTheButtonThatOpensTheHudPage() throws Exception {
        TestGame.stage();
        Minecraft game = Minecraft.getInstance();
        OptionsScreen options = new OptionsScreen();
        game.setScreen(options);

        AbstractWidget button = TestGame.widget("Mob Health Display...");
        // The button is 200 pixels wide, centred horizontally, and sits 52 pixels above the bottom
        // edge.
        assertEquals(options.width / 2 - 100, button.getX());
        assertEquals(options.height - 52, button.getY());
        assertEquals(200, button.getWidth());

        TestGame.click(button, 0.5);
        assertInstanceOf(MobHealthConfigScreen.class, game.screen);
        assertEquals(1, TestGame.count(TestGame.frame(), "\"HUD　"));
        game.screen.keyPressed(Screen.KEY_ESCAPE);
        assertSame(options, game.screen);
    }

    @Test
    void registeringAgainAddsNoSecondButton() throws Exception {
        TestGame.stage();
        OptionsMenuIntegration.register();
        Minecraft.getInstance().setScreen(new OptionsScreen());
        // Setting the same screen again re-initialises it, and the mod's button is still the
        // screen's only child.
        Minecraft.getInstance().setScreen(Minecraft.getInstance().screen);
        assertEquals(1, Minecraft.getInstance().screen.children().size());
    }
}
