// Stand-in for Minecraft's options screen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    public OptionsScreen() {
        // Vanilla uses a translated title.
        super(Component.literal("Options"));
    }
}
