/*
 * Checks how MobHealthDisplayConfig.load reads the JSON settings file. Out-of-range numbers are
 * clamped, an unknown language falls back to AUTO and missing keys keep their defaults. An
 * unparsable or empty file resets every value to its default without rewriting the file until save
 * is called.
 */
package com.mirovo.mobhealthdisplay.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsFileTest {
    @BeforeEach
    void start() throws Exception {
        TestGame.start();
    }

    @Test
    void handEditedValuesComeBackInRange() throws Exception {
        String edited = "{\"hudScale\": 2.5, \"targetDistance\": 1, \"interfaceLanguage\": \"klingon\","
                + " \"normalParticleCount\": 500, \"inheritedMotion\": -1}";
        Files.writeString(TestGame.CONFIG, edited);
        MobHealthDisplayConfig.load();

        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        // A hudScale of 2.5 is clamped down to 1.8 and a targetDistance of 1 up to 4. A particle
        // count of 500 becomes 160, and a negative motion becomes 0.
        assertEquals(1.8, config.hudScale);
        assertEquals(4.0, config.targetDistance);
        assertEquals(MobHealthDisplayConfig.InterfaceLanguage.AUTO, config.interfaceLanguage);
        assertEquals(160, config.normalParticleCount);
        assertEquals(0.0, config.inheritedMotion);
        assertEquals(true, config.enabled);
    }

    @Test
    void anUnreadableOrEmptyFileGivesDefaultsAndStaysUntilTheNextSave() throws Exception {
        MobHealthDisplayConfig.get().hudScale = 1.5;
        Files.writeString(TestGame.CONFIG, "{ \"hudScale\": ");
        MobHealthDisplayConfig.load();
        assertEquals(1.0, MobHealthDisplayConfig.get().hudScale);
        // The broken file is left as it was, and only the next save writes the defaults.
        assertEquals("{ \"hudScale\": ", Files.readString(TestGame.CONFIG));

        MobHealthDisplayConfig.save();
        assertEquals(1.0, TestGame.savedFile().get("hudScale").getAsDouble());

        MobHealthDisplayConfig.get().hudScale = 1.5;
        Files.writeString(TestGame.CONFIG, "");
        MobHealthDisplayConfig.load();
        assertEquals(1.0, MobHealthDisplayConfig.get().hudScale);
    }
}
