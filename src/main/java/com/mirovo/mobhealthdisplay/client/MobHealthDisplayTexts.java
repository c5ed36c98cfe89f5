/*
 * Resolves the mod's user-interface strings, all of which live under one key prefix. When the
 * config forces Chinese or English, strings come from that language's bundled JSON file, read once
 * when the class initializes, with English and then the game's I18n as fallbacks. In AUTO mode
 * I18n resolves the key directly, following the game's selected language. format and the unit
 * helpers build on text and use MobHealthConfigScreen's number formatting.
 */
package com.mirovo.mobhealthdisplay.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public final class MobHealthDisplayTexts {
    private static final String KEY_PREFIX = "mobhealthdisplay.config.";
    private static final Map<String, String> CHINESE = loadLanguage("zh_cn");
    private static final Map<String, String> ENGLISH = loadLanguage("en_us");

    private MobHealthDisplayTexts() {
    }

    public static Component component(String key) {
        return Component.literal(text(key));
    }

    /**
     * The language is read from the config on every call, so a change made through
     * cycleInterfaceLanguage takes effect on the next string drawn.
     */
    public static String text(String key) {
        String fullKey = fullKey(key);
        MobHealthDisplayConfig.InterfaceLanguage language = MobHealthDisplayConfig.get().interfaceLanguage;
        if (language == MobHealthDisplayConfig.InterfaceLanguage.ZH_CN) {
            return forcedText(CHINESE, fullKey);
        }
        if (language == MobHealthDisplayConfig.InterfaceLanguage.EN_US) {
            return forcedText(ENGLISH, fullKey);
        }
        return I18n.get(fullKey);
    }

    /**
     * Locale.ROOT keeps the output independent of the JVM's default locale. If the pattern and the
     * arguments don't match, String.format throws a RuntimeException, and the unformatted pattern
     * is shown instead.
     */
    public static String format(String key, Object... arguments) {
        String pattern = text(key);
        try {
            return String.format(Locale.ROOT, pattern, arguments);
        } catch (RuntimeException exception) {
            return pattern;
        }
    }

    public static String separator() {
        return text("separator");
    }

    public static String languageButtonText() {
        MobHealthDisplayConfig.InterfaceLanguage language = MobHealthDisplayConfig.get().interfaceLanguage;
        // Joins the label, the separator string and the current mode's name into one button
        // caption.
        return text("language.label") + separator() + text(language.translationKey());
    }

    public static String blocks(double value) {
        return format("unit.blocks", MobHealthConfigScreen.integer(value));
    }

    public static String seconds(double value, int places) {
        return format("unit.seconds", MobHealthConfigScreen.decimal(value, places));
    }

    public static String secondsPerCycle(double value, int places) {
        return format("unit.seconds_per_cycle", MobHealthConfigScreen.decimal(value, places));
    }

    public static String multiplier(double value, int places) {
        return format("unit.multiplier", MobHealthConfigScreen.decimal(value, places));
    }

    /**
     * Adds the prefix unless it is already present. For example, "language.mode.auto" becomes
     * "mobhealthdisplay.config.language.mode.auto", while an already-prefixed key passes through
     * unchanged.
     */
    private static String fullKey(String key) {
        return key.startsWith(KEY_PREFIX) ? key : KEY_PREFIX + key;
    }

    /**
     * Looks in the selected map, then in the bundled English map, then asks I18n. A key missing
     * from both maps still gets I18n's result.
     */
    private static String forcedText(Map<String, String> selectedLanguage, String key) {
        String selected = selectedLanguage.get(key);
        if (selected != null) {
            return selected;
        }

        String fallback = ENGLISH.get(key);
        if (fallback != null) {
            return fallback;
        }

        return I18n.get(key);
    }

    /**
     * Reads the language file from the classpath. A missing or unreadable file yields an empty
     * map, so forced mode then falls through to I18n.
     */
    private static Map<String, String> loadLanguage(String languageCode) {
        String path = "/assets/mobhealthdisplay/lang/" + languageCode + ".json";
        try (InputStream stream = MobHealthDisplayTexts.class.getResourceAsStream(path)) {
            if (stream == null) {
                System.err.println("[MobHealthDisplay] Missing language file: " + path);
                return Collections.emptyMap();
            }

            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws if the root is not an object, and that is caught below as
                // a load failure.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                Map<String, String> result = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    // Only primitive values are kept; nested objects, arrays and JSON null are
                    // skipped.
                    if (entry.getValue().isJsonPrimitive()) {
                        result.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                return Collections.unmodifiableMap(result);
            }
        } catch (Exception exception) {
            System.err.println("[MobHealthDisplay] Failed to load language file "
                    + path + ": " + exception.getMessage());
            return Collections.emptyMap();
        }
    }
}
