/*
 * Gives every living-entity render state two extra tint slots, each an on/off flag paired with an
 * ARGB color, and exposes them through HologramRenderStateAccess so renderer code can cast the
 * state to read or write them. The world-hologram mixin clears both slots and then fills them
 * during state extraction, and its model-tint hook reads them back. Each setter writes the flag
 * and the color together, so the two stay paired.
 */
package com.mirovo.mobhealthdisplay.client.mixin;

import com.mirovo.mobhealthdisplay.client.HologramRenderStateAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements HologramRenderStateAccess {
    @Unique
    private boolean mobhealthdisplay$hologramTintActive;

    /**
     * Opaque white is the neutral value here, and the color is only read while its flag is set.
     */
    @Unique
    private int mobhealthdisplay$hologramTintColor = 0xFFFFFFFF;

    @Unique
    private boolean mobhealthdisplay$portraitOpacityActive;

    @Unique
    private int mobhealthdisplay$portraitOpacityColor = 0xFFFFFFFF;

    @Override
    public void mobhealthdisplay$setHologramTint(boolean active, int color) {
        this.mobhealthdisplay$hologramTintActive = active;
        this.mobhealthdisplay$hologramTintColor = color;
    }

    @Override
    public boolean mobhealthdisplay$isHologramTintActive() {
        return this.mobhealthdisplay$hologramTintActive;
    }

    @Override
    public int mobhealthdisplay$getHologramTintColor() {
        return this.mobhealthdisplay$hologramTintColor;
    }

    @Override
    public void mobhealthdisplay$setPortraitOpacity(boolean active, int opacityColor) {
        this.mobhealthdisplay$portraitOpacityActive = active;
        this.mobhealthdisplay$portraitOpacityColor = opacityColor;
    }

    @Override
    public boolean mobhealthdisplay$isPortraitOpacityActive() {
        return this.mobhealthdisplay$portraitOpacityActive;
    }

    @Override
    public int mobhealthdisplay$getPortraitOpacityColor() {
        return this.mobhealthdisplay$portraitOpacityColor;
    }
}
