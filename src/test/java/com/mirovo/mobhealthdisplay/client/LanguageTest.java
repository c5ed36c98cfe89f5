/*
 * Tests the mod's own interface language setting, which either forces Chinese or English or, on
 * AUTO, follows the game's language code. The config button cycles the setting, saves it and
 * rebuilds the screen. MobHealthDisplayTexts.text accepts keys with or without the
 * mobhealthdisplay.config prefix.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LanguageTest {
    private Minecraft game;

    @BeforeEach
    void start() throws Exception {
        TestGame.stage();
        game = Minecraft.getInstance();
    }

    private static void force(MobHealthDisplayConfig.InterfaceLanguage language) {
        MobHealthDisplayConfig.get().interfaceLanguage = language;
    }

    @Test
    void theLanguageButtonCyclesAutoChineseEnglishAndRebuildsThePage() throws Exception {
        game.setScreen(new MobHealthConfigScreen(new OptionsScreen(), MobHealthConfigScreen.Category.EFFECTS));
        Screen page = game.screen;
        // From Auto the next choice is Chinese, then English, then Auto again. Each press replaces
        // the screen and saves the setting, and the Effects page then draws its labels in the
        // chosen language.
        TestGame.click("Language: Auto");
        assertNotSame(page, game.screen);
        assertEquals("zh_cn", TestGame.savedFile().get("interfaceLanguage").getAsString());
        assertEquals(1, TestGame.count(TestGame.frame(), "\"世界轮廓：开\""));

        TestGame.click("界面语言：中文");
        assertEquals(1, TestGame.count(TestGame.frame(), "\"World Outline: ON\""));
        TestGame.click("Language: English");
        assertEquals(MobHealthDisplayConfig.InterfaceLanguage.AUTO, MobHealthDisplayConfig.get().interfaceLanguage);
    }

    @Test
    void aForcedLanguageReadsTheBundledFilesAndAutoFollowsTheGame() {
        // The setting is still AUTO from staging, so the game's zh_cn code picks the Chinese
        // texts.
        game.options.languageCode = "zh_cn";
        assertEquals("保存", MobHealthDisplayTexts.text("button.save"));
        force(MobHealthDisplayConfig.InterfaceLanguage.EN_US);
        assertEquals("Save", MobHealthDisplayTexts.text("button.save"));
        // Block counts are rounded to whole numbers, so 12.4 shows as 12.
        assertEquals("12 blocks", MobHealthDisplayTexts.blocks(12.4));

        game.options.languageCode = "en_us";
        force(MobHealthDisplayConfig.InterfaceLanguage.ZH_CN);
        assertEquals("保存", MobHealthDisplayTexts.text("mobhealthdisplay.config.button.save"));
        // An unknown key comes back as the full prefixed key.
        assertEquals("mobhealthdisplay.config.missing", MobHealthDisplayTexts.text("missing"));
        force(MobHealthDisplayConfig.InterfaceLanguage.AUTO);
        assertEquals("Save", MobHealthDisplayTexts.text("button.save"));
    }
}
