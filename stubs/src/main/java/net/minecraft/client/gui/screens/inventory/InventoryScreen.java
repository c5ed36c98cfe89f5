// Stand-in for Minecraft's entity preview: extracts the entity's render state and draws it with its model tint.
package net.minecraft.client.gui.screens.inventory;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom,
                                                           int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        // The mouse position is ignored here, while vanilla turns the entity's body and head
        // toward it.
        LivingEntityRenderer renderer = new LivingEntityRenderer();
        LivingEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 1.0F);
        graphics.add(String.format(Locale.ROOT, "portrait %d in %d,%d to %d,%d scale %d offset %.2f tint %08x",
                entity.getId(), left, top, right, bottom, scale, yOffset, renderer.getModelTint(state)));
    }
}
