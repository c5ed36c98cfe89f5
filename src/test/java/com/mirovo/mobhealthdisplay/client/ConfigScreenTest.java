/*
 * Drives the mod's settings screen with simulated clicks from TestGame and checks the result in
 * three places: the shared MobHealthDisplayConfig singleton, the JSON file on disk and the drawn
 * labels. Each case opens the HUD page over a fresh OptionsScreen parent. Toggles and sliders
 * change values in place, while switching page, Save and Escape write the file, and Reset Page
 * restores only the page shown.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    private Minecraft game;
    private OptionsScreen parent;

    /**
     * Staging first resets all three settings pages and the language, so every case starts from
     * defaults. The parent is kept to check where Save and Escape return.
     */
    @BeforeEach
    void open() throws Exception {
        TestGame.stage();
        game = Minecraft.getInstance();
        parent = new OptionsScreen();
        game.setScreen(new MobHealthConfigScreen(parent, MobHealthConfigScreen.Category.HUD));
    }

    private MobHealthDisplayConfig config() {
        return MobHealthDisplayConfig.get();
    }

    @Test
    void aToggleFlipsAndRelabelsInPlace() {
        Screen page = game.screen;
        AbstractWidget toggle = TestGame.widget("Target HUD");
        TestGame.click(toggle, 0.5);
        assertFalse(config().enabled);
        assertEquals("Target HUD: OFF", toggle.getMessage().getString());
        // The toggle relabels its own button, and the screen is not rebuilt.
        assertSame(page, game.screen);
    }

    @Test
    void slidersSnapToTheirStepWriteTheSettingAndShowItFormatted() {
        // Clicks land at x + 4 + fraction × (width − 8). Lock Time is clicked at 0.51 rather than
        // 0.5 because that is where the test expects it to snap to 15.5.
        TestGame.click(TestGame.widget("Target Distance"), 0.5);
        TestGame.click(TestGame.widget("Lock Time"), 0.51);
        TestGame.click(TestGame.widget("HUD Scale"), 0.5);
        assertEquals(66.0, config().targetDistance);
        assertEquals(15.5, config().targetLockSeconds);
        assertEquals(1.2, config().hudScale, 1e-9);
        List<String> labels = new ArrayList<>();
        game.screen.children().forEach(widget -> labels.add(widget.getMessage().getString()));
        // Children 4 to 6 are these three sliders, labelled in whole blocks, in seconds with one
        // decimal, and in percent.
        assertEquals(List.of("Target Distance: 66 blocks", "Lock Time: 15.5 s", "HUD Scale: 120%"), labels.subList(4, 7));

        TestGame.click("Particles");
        TestGame.click(TestGame.widget("Gravity"), 0.5);
        assertEquals(1.5, config().particleGravityMultiplier);
        assertEquals("Gravity: 1.50x", TestGame.widget("Gravity").getMessage().getString());
    }

    @Test
    void aSliderWithoutFormatterRoundsFromZeroAndClampsToItsRange() {
        List<Double> written = new ArrayList<>();
        ConfigSlider slider = new ConfigSlider(0, 0, 108, "Step", 0.3, 1.0, 0.3, 0.25, null, written::add);
        // The click is 14 pixels in, 10 percent along the 100-pixel track inside the 108 width.
        // The expected 0.3 is the value after snapping from zero and clamping, and with no
        // formatter the label shows two decimals.
        slider.onClick(4 + 0.1 * 100, 5);
        assertEquals(List.of(0.3), written);
        assertEquals("Step: 0.30", slider.getMessage().getString());
    }

    @Test
    void switchingPageSavesAndShowsTheOtherPage() throws Exception {
        TestGame.click("Target HUD");
        TestGame.click("Effects");
        // Switching page saves, so the toggle made before the switch is already on disk.
        assertFalse(TestGame.savedFile().get("enabled").getAsBoolean());
        assertEquals(1, TestGame.count(TestGame.frame(), "World Outline: ON"));
    }

    @Test
    void resetPutsOnlyTheCurrentPageBackToDefaults() {
        config().enabled = false;
        config().particleGravityMultiplier = 2.0;
        config().interfaceLanguage = MobHealthDisplayConfig.InterfaceLanguage.EN_US;
        TestGame.click("Effects");
        TestGame.click("World Outline");
        config().hologramDurationSeconds = 4.0;
        TestGame.click("Reset Page");

        // Reset restores only the Effects page shown: the outline and the 4 s duration return to
        // their defaults. The HUD, particle and language values set earlier stay as they were.
        assertEquals(true, config().worldOutlineEnabled);
        assertEquals(1.65, config().hologramDurationSeconds);
        assertFalse(config().enabled);
        assertEquals(2.0, config().particleGravityMultiplier);
        assertEquals(MobHealthDisplayConfig.InterfaceLanguage.EN_US, config().interfaceLanguage);
        assertEquals(1, TestGame.count(TestGame.frame(), "World Outline: ON"));
    }

    @Test
    void saveAndEscapeWriteTheFileAndReturnToTheParent() throws Exception {
        TestGame.click("Target HUD");
        TestGame.click("Save");
        assertSame(parent, game.screen);
        assertFalse(TestGame.savedFile().get("enabled").getAsBoolean());

        game.setScreen(new MobHealthConfigScreen(parent, MobHealthConfigScreen.Category.HUD));
        TestGame.click("Portrait");
        Screen page = game.screen;
        // Escape saves just as Save does before returning to the parent.
        page.keyPressed(Screen.KEY_ESCAPE);
        assertSame(parent, game.screen);
        assertFalse(TestGame.savedFile().get("showPortrait").getAsBoolean());
    }
}
