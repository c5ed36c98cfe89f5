// Stand-in for Minecraft's living entity renderer: fills the render state and gives the model tint.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer {
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    public void extractRenderState(LivingEntity entity, LivingEntityRenderState state, float partialTick) {
        state.outlineColor = 0;
        state.isInvisible = entity.isInvisible();
    }

    /** Opaque white for a visible mob; an invisible one shows at 15% alpha. */
    public int getModelTint(LivingEntityRenderState state) {
        return state.isInvisible ? 0x26FFFFFF : 0xFFFFFFFF;
    }
}
