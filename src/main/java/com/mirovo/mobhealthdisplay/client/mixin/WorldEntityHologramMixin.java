/*
 * Marks living entities in the world with outline and tint effects in two stages. After vanilla
 * fills a render state, the first hook resets the state's extra tint slots and then stores either
 * the portrait opacity or the locked-target outline and hologram damage tint. Later, when the
 * renderer asks for the model tint, the second hook rewrites the returned color from those stored
 * slots. Extraction must run before the tint query for the stored values to take effect.
 */
package com.mirovo.mobhealthdisplay.client.mixin;

import com.mirovo.mobhealthdisplay.client.HologramRenderStateAccess;
import com.mirovo.mobhealthdisplay.client.MobHealthDisplayClient;
import com.mirovo.mobhealthdisplay.client.PortraitRenderContext;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class WorldEntityHologramMixin {
    @Inject(
            method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL")
    )
    private void mobhealthdisplay$prepareWorldEffects(
            LivingEntity entity,
            LivingEntityRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        HologramRenderStateAccess tintedState = (HologramRenderStateAccess) state;
        // Both slots are cleared first so nothing from an earlier extraction into this state
        // object carries over.
        tintedState.mobhealthdisplay$setHologramTint(false, 0xFFFFFFFF);
        tintedState.mobhealthdisplay$setPortraitOpacity(false, 0xFFFFFFFF);
        // Portrait rendering takes only the opacity and skips the outline and the hologram tint.
        if (PortraitRenderContext.isActive()) {
            tintedState.mobhealthdisplay$setPortraitOpacity(true, PortraitRenderContext.getTintColor());
            return;
        }

        // One timestamp is shared by all three queries so their timing stays consistent.
        long now = System.nanoTime();
        boolean lockedTarget = MobHealthDisplayClient.isLockedWorldTarget(entity);
        boolean hologramDamage = MobHealthDisplayClient.isHologramDamageActive(entity, now);

        if (lockedTarget || hologramDamage) {
            state.outlineColor = MobHealthDisplayClient.getWorldOutlineColor(entity, now);
        }
        if (hologramDamage) {
            int hologramTint = MobHealthDisplayClient.getHologramTintColor(entity, now);
            tintedState.mobhealthdisplay$setHologramTint(true, hologramTint);
        }
    }

    @Inject(
            method = "getModelTint(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;)I",
            at = @At("RETURN"),
            cancellable = true
    )
    private void mobhealthdisplay$applyHologramTint(
            LivingEntityRenderState state,
            CallbackInfoReturnable<Integer> cir
    ) {
        HologramRenderStateAccess tintedState = (HologramRenderStateAccess) state;
        if (tintedState.mobhealthdisplay$isPortraitOpacityActive()) {
            int original = cir.getReturnValue();
            int opacityColor = tintedState.mobhealthdisplay$getPortraitOpacityColor();
            // Only the alpha is scaled. For example, model alpha 255 and opacity alpha 128 give
            // 255*128/255 = 128, and the model's RGB bits are kept.
            int originalAlpha = (original >>> 24) & 0xFF;
            int opacityAlpha = (opacityColor >>> 24) & 0xFF;
            int finalAlpha = (originalAlpha * opacityAlpha) / 255;
            cir.setReturnValue((finalAlpha << 24) | (original & 0x00FFFFFF));
            return;
        }
        if (tintedState.mobhealthdisplay$isHologramTintActive()) {
            // The hologram tint replaces the whole model tint, alpha included.
            cir.setReturnValue(tintedState.mobhealthdisplay$getHologramTintColor());
        }
    }
}
