// Stand-in for Minecraft's translations: the game language's lang files of the loaded mods, then English, then the key.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class I18n {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private I18n() {
    }

    /**
     * Vanilla's get also formats arguments into the text, and this one takes none.
     */
    public static String get(String key) {
        String value = language(Minecraft.getInstance().options.languageCode).get(key);
        if (value == null) {
            value = language("en_us").get(key);
        }
        return value != null ? value : key;
    }

    private static Map<String, String> language(String code) {
        return LANGUAGES.computeIfAbsent(code, missing -> {
            Map<String, String> entries = new HashMap<>();
            FabricLoader.getInstance().mods().forEach(mod -> {
                // Vanilla reads this path in every namespace of every resource pack, not only in
                // mod ids.
                String path = "/assets/" + mod.get("id").getAsString() + "/lang/" + code + ".json";
                try (InputStream stream = I18n.class.getResourceAsStream(path)) {
                    if (stream != null) {
                        JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                } catch (Exception exception) {
                    throw new IllegalStateException("Cannot read " + path, exception);
                }
            });
            return entries;
        });
    }
}
