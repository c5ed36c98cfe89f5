/*
 * Hooks every screen's post-init event and, only when the screen is the game's options screen,
 * adds a button. The button opens MobHealthConfigScreen on the HUD category with the options
 * screen as its parent.
 */
package com.mirovo.mobhealthdisplay.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;

public final class OptionsMenuIntegration {
    private static boolean registered;

    private OptionsMenuIntegration() {
    }

    /**
     * The flag makes repeated calls register the listener only once, which prevents a duplicate
     * button per init.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof OptionsScreen)) {
                return;
            }

            // The button is 200 pixels wide, centered horizontally and placed 52 pixels above the
            // bottom edge. For example, a scaled width of 480 gives an x of 140.
            Button configButton = Button.builder(
                    MobHealthDisplayTexts.component("button.open"),
                    button -> client.setScreen(new MobHealthConfigScreen(
                            screen,
                            MobHealthConfigScreen.Category.HUD
                    ))
            ).bounds(scaledWidth / 2 - 100, scaledHeight - 52, 200, 20).build();

            Screens.getWidgets(screen).add(configButton);
        });
    }
}
