// Stand-in for Fabric API's HUD registry: the vanilla elements in order, mods' elements inserted among them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static Map<Identifier, HudElement> elements = new LinkedHashMap<>();

    static {
        // Only hotbar, chat and player list are seeded here, each adding just a "hud <id>" text
        // line, whereas Fabric API's registry holds every vanilla HUD layer and draws it.
        for (Identifier id : List.of(Identifier.withDefaultNamespace("hotbar"), VanillaHudElements.CHAT,
                Identifier.withDefaultNamespace("player_list"))) {
            elements.put(id, (context, deltaTracker) -> context.add("hud " + id));
        }
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier anchor, Identifier id, HudElement element) {
        if (!elements.containsKey(anchor) || elements.containsKey(id)) {
            throw new IllegalArgumentException("Cannot attach " + id + " before " + anchor);
        }
        Map<Identifier, HudElement> reordered = new LinkedHashMap<>();
        elements.forEach((key, value) -> {
            if (key.equals(anchor)) {
                reordered.put(id, element);
            }
            reordered.put(key, value);
        });
        elements = reordered;
    }

    /** Draws every element in the registry's order. */
    public static void render(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        elements.values().forEach(element -> element.render(context, deltaTracker));
    }
}
