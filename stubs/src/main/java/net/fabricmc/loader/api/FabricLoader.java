// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path and creates its entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private List<JsonObject> mods;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder "config" under the game directory, which is the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /** The fabric.mod.json of every mod on the class path. */
    public synchronized List<JsonObject> mods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot read the mods' fabric.mod.json", exception);
            }
            mods = found;
        }
        return mods;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject declared = mod.getAsJsonObject("entrypoints");
            if (declared == null || !declared.has(key)) {
                continue;
            }
            for (JsonElement className : declared.getAsJsonArray(key)) {
                try {
                    // Each entry is taken as a plain class name, while real Fabric Loader also
                    // accepts an object with an adapter and value, and method or field references,
                    // which fail here.
                    entrypoints.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }
}
