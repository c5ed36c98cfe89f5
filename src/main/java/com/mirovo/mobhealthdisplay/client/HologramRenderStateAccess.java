/*
 * Two pairs of a flag and a colour are carried on a render state. Each setter sets both values of
 * its pair, and a separate getter reads each one back.
 */
package com.mirovo.mobhealthdisplay.client;

/**
 * Mixin 在实体渲染状态上挂接的附加访问器。
 */
public interface HologramRenderStateAccess {
    void mobhealthdisplay$setHologramTint(boolean active, int color);

    boolean mobhealthdisplay$isHologramTintActive();

    int mobhealthdisplay$getHologramTintColor();

    void mobhealthdisplay$setPortraitOpacity(boolean active, int color);

    boolean mobhealthdisplay$isPortraitOpacityActive();

    int mobhealthdisplay$getPortraitOpacityColor();
}
