// Stand-in for Minecraft's living entity render state.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    /** 0 means no outline. */
    public int outlineColor;
    public boolean isInvisible;
}
