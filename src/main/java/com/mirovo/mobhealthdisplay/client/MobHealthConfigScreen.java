/*
 * Builds a three-tab settings screen. Its toggles and sliders start from the object returned by
 * MobHealthDisplayConfig.get() and write each change straight into that object's fields. init lays
 * out a row of tabs, two columns of controls for the active page, a language button, and a
 * Reset/Save pair along the bottom. Switching tab, pressing Save or closing the screen calls
 * MobHealthDisplayConfig.save() before leaving. The language and reset actions open a new screen
 * with the same parent and category.
 */
package com.mirovo.mobhealthdisplay.client;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 分页式配置界面。
 *
 * <p>分为三个固定分页，并在切换语言时重建当前页面，
 * 保证所有文字都通过统一配置类重新读取。
 */
public final class MobHealthConfigScreen extends Screen {
    /**
     * The screen to return to on Save or close, and the one passed on to each rebuilt screen.
     */
    private final Screen parent;
    /**
     * Fixed for the life of the screen: choosing another tab constructs a new screen instead of
     * changing this value.
     */
    private final Category category;

    public MobHealthConfigScreen(Screen parent, Category category) {
        super(MobHealthDisplayTexts.component("screen.title"));
        this.parent = parent;
        this.category = category;
    }

    @Override
    protected void init() {
        // Each tab gets a third of the width minus margins, kept between 88 and 130. For a width
        // of 400, (400-40)/3 = 120, so the tabs are 120 wide, the row is 368 wide, and it starts
        // at x 16.
        int tabWidth = Math.min(130, Math.max(88, (this.width - 40) / 3));
        // Three tabs plus two 4-pixel gaps; the gap matches the tabWidth + 4 offsets below.
        int tabTotal = tabWidth * 3 + 8;
        int tabX = this.width / 2 - tabTotal / 2;
        addCategoryButton(Category.HUD, tabX, 28, tabWidth);
        addCategoryButton(Category.EFFECTS, tabX + tabWidth + 4, 28, tabWidth);
        addCategoryButton(Category.PARTICLES, tabX + (tabWidth + 4) * 2, 28, tabWidth);

        // The two columns share the width and sit 4 pixels either side of the centre. For a width
        // of 400 each column is 179 wide, with the left column at x 17 and the right column at x
        // 204.
        int columnWidth = Math.min(210, Math.max(145, (this.width - 42) / 2));
        int leftX = this.width / 2 - columnWidth - 4;
        int rightX = this.width / 2 + 4;
        // Rows start at y 72, below the tabs at y 28 and the page caption at y 57. Each row is 23
        // pixels below the last, which leaves 3 pixels between the 20-pixel widgets.
        int top = 72;
        int gap = 23;

        switch (category) {
            case HUD -> buildHudPage(leftX, rightX, top, columnWidth, gap);
            case EFFECTS -> buildEffectsPage(leftX, rightX, top, columnWidth, gap);
            case PARTICLES -> buildParticlesPage(leftX, rightX, top, columnWidth, gap);
        }

        // Pinned to the top-right corner with an 8-pixel margin, a quarter of the width kept
        // between 150 and 210.
        int languageWidth = Math.min(210, Math.max(150, this.width / 4));
        addRenderableWidget(Button.builder(
                Component.literal(MobHealthDisplayTexts.languageButtonText()),
                button -> {
                    MobHealthDisplayConfig.cycleInterfaceLanguage();
                    // The new screen reads every label again through MobHealthDisplayTexts, so the
                    // new language shows at once.
                    minecraft.setScreen(new MobHealthConfigScreen(parent, category));
                }
        ).bounds(this.width - languageWidth - 8, 4, languageWidth, 20).build());

        int bottomY = this.height - 28;
        // Reset and Save each take half the width minus margins, kept between 120 and 200, and sit
        // on either side of the centre 28 pixels above the bottom.
        int bottomWidth = Math.min(200, Math.max(120, (this.width - 20) / 2));
        addRenderableWidget(Button.builder(MobHealthDisplayTexts.component("button.reset"), button -> {
            // Only the current page is reset, and the reset saves the file. The rebuild is needed
            // because sliders and toggles take their starting value only when they are
            // constructed.
            resetCurrentPageToDefaults();
            minecraft.setScreen(new MobHealthConfigScreen(parent, category));
        }).bounds(this.width / 2 - bottomWidth - 4, bottomY, bottomWidth, 20).build());

        addRenderableWidget(Button.builder(MobHealthDisplayTexts.component("button.save"), button -> {
            // Saves before returning, so the edits held in the config fields reach the file.
            MobHealthDisplayConfig.save();
            minecraft.setScreen(parent);
        }).bounds(this.width / 2 + 4, bottomY, bottomWidth, 20).build());
    }

    private void buildHudPage(int leftX, int rightX, int top, int columnWidth, int gap) {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        // Each lambda pair reads and writes one config field. A slider's consumer runs on every
        // applied value, not only on Save.
        addToggle(leftX, top, columnWidth, MobHealthDisplayTexts.text("hud.enabled"), () -> config.enabled, value -> config.enabled = value);
        addSlider(leftX, top + gap, columnWidth, MobHealthDisplayTexts.text("hud.distance"), 4.0D, 128.0D, config.targetDistance, 1.0D, MobHealthDisplayTexts::blocks, value -> config.targetDistance = value);
        addSlider(leftX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("hud.lock"), 0.0D, 30.0D, config.targetLockSeconds, 0.5D, value -> MobHealthDisplayTexts.seconds(value, 1), value -> config.targetLockSeconds = value);
        // Shown as a percentage. For example, a scale of 1.25 displays as "125%".
        addSlider(leftX, top + gap * 3, columnWidth, MobHealthDisplayTexts.text("hud.scale"), 0.55D, 1.8D, config.hudScale, 0.05D, value -> integer(value * 100.0D) + "%", value -> config.hudScale = value);
        addSlider(leftX, top + gap * 4, columnWidth, MobHealthDisplayTexts.text("hud.horizontal"), 0.0D, 100.0D, config.hudHorizontalPercent, 1.0D, value -> integer(value) + "%", value -> config.hudHorizontalPercent = value);
        addSlider(leftX, top + gap * 5, columnWidth, MobHealthDisplayTexts.text("hud.vertical"), 0.0D, 100.0D, config.hudVerticalPercent, 1.0D, value -> integer(value) + "%", value -> config.hudVerticalPercent = value);

        addToggle(rightX, top, columnWidth, MobHealthDisplayTexts.text("hud.portrait"), () -> config.showPortrait, value -> config.showPortrait = value);
        addToggle(rightX, top + gap, columnWidth, MobHealthDisplayTexts.text("hud.armor"), () -> config.showArmor, value -> config.showArmor = value);
        addToggle(rightX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("hud.damage_trail"), () -> config.showDamageTrail, value -> config.showDamageTrail = value);
        addSlider(rightX, top + gap * 3, columnWidth, MobHealthDisplayTexts.text("hud.damage_hold"), 0.0D, 2.0D, config.damageTrailHoldSeconds, 0.05D, value -> MobHealthDisplayTexts.seconds(value, 2), value -> config.damageTrailHoldSeconds = value);
        addSlider(rightX, top + gap * 4, columnWidth, MobHealthDisplayTexts.text("hud.damage_speed"), 0.5D, 14.0D, config.damageTrailFollowSpeed, 0.25D, value -> decimal(value, 2), value -> config.damageTrailFollowSpeed = value);
        addSlider(rightX, top + gap * 5, columnWidth, MobHealthDisplayTexts.text("hud.opacity"), 0.0D, 1.0D, config.hudOpacity, 0.05D, value -> integer(value * 100.0D) + "%", value -> config.hudOpacity = value);
    }

    /**
     * In the left column each toggle sits directly above the slider for its timing. The right
     * column holds only three toggles.
     */
    private void buildEffectsPage(int leftX, int rightX, int top, int columnWidth, int gap) {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        addToggle(leftX, top, columnWidth, MobHealthDisplayTexts.text("effects.portrait_gradient"), () -> config.portraitFrameHighlight, value -> config.portraitFrameHighlight = value);
        addSlider(leftX, top + gap, columnWidth, MobHealthDisplayTexts.text("effects.portrait_cycle"), 0.4D, 8.0D, config.portraitHighlightCycleSeconds, 0.1D, value -> MobHealthDisplayTexts.secondsPerCycle(value, 1), value -> config.portraitHighlightCycleSeconds = value);
        addToggle(leftX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("effects.world_outline"), () -> config.worldOutlineEnabled, value -> config.worldOutlineEnabled = value);
        addSlider(leftX, top + gap * 3, columnWidth, MobHealthDisplayTexts.text("effects.outline_cycle"), 0.4D, 8.0D, config.worldHighlightCycleSeconds, 0.1D, value -> MobHealthDisplayTexts.secondsPerCycle(value, 1), value -> config.worldHighlightCycleSeconds = value);
        addToggle(leftX, top + gap * 4, columnWidth, MobHealthDisplayTexts.text("effects.hit_tint"), () -> config.hologramTintEnabled, value -> config.hologramTintEnabled = value);
        addSlider(leftX, top + gap * 5, columnWidth, MobHealthDisplayTexts.text("effects.hit_tint_duration"), 0.1D, 5.0D, config.hologramDurationSeconds, 0.05D, value -> MobHealthDisplayTexts.seconds(value, 2), value -> config.hologramDurationSeconds = value);

        addToggle(rightX, top, columnWidth, MobHealthDisplayTexts.text("effects.normal_burst"), () -> config.normalBurstEnabled, value -> config.normalBurstEnabled = value);
        addToggle(rightX, top + gap, columnWidth, MobHealthDisplayTexts.text("effects.replace_damage"), () -> config.replaceDamageIndicator, value -> config.replaceDamageIndicator = value);
        addToggle(rightX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("effects.replace_critical"), () -> config.replaceCriticalEffect, value -> config.replaceCriticalEffect = value);
    }

    private void buildParticlesPage(int leftX, int rightX, int top, int columnWidth, int gap) {
        MobHealthDisplayConfig config = MobHealthDisplayConfig.get();
        // The count fields are ints, so the consumer rounds and casts. A step of 1 already makes
        // the value whole.
        addSlider(leftX, top, columnWidth, MobHealthDisplayTexts.text("particles.normal_count"), 0.0D, 160.0D, config.normalParticleCount, 1.0D, MobHealthConfigScreen::integer, value -> config.normalParticleCount = (int) Math.round(value));
        addSlider(leftX, top + gap, columnWidth, MobHealthDisplayTexts.text("particles.critical_count"), 0.0D, 240.0D, config.criticalParticleCount, 1.0D, MobHealthConfigScreen::integer, value -> config.criticalParticleCount = (int) Math.round(value));
        addSlider(leftX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("particles.core_count"), 0.0D, 100.0D, config.criticalCoreParticleCount, 1.0D, MobHealthConfigScreen::integer, value -> config.criticalCoreParticleCount = (int) Math.round(value));
        addSlider(leftX, top + gap * 3, columnWidth, MobHealthDisplayTexts.text("particles.normal_speed"), 0.2D, 3.0D, config.normalSpeedMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.normalSpeedMultiplier = value);
        addSlider(leftX, top + gap * 4, columnWidth, MobHealthDisplayTexts.text("particles.critical_speed"), 0.2D, 4.0D, config.criticalSpeedMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.criticalSpeedMultiplier = value);

        addSlider(rightX, top, columnWidth, MobHealthDisplayTexts.text("particles.gravity"), 0.0D, 3.0D, config.particleGravityMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.particleGravityMultiplier = value);
        addSlider(rightX, top + gap, columnWidth, MobHealthDisplayTexts.text("particles.lifetime"), 0.25D, 3.0D, config.particleLifetimeMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.particleLifetimeMultiplier = value);
        addSlider(rightX, top + gap * 2, columnWidth, MobHealthDisplayTexts.text("particles.scale"), 0.25D, 2.5D, config.particleScaleMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.particleScaleMultiplier = value);
        addSlider(rightX, top + gap * 3, columnWidth, MobHealthDisplayTexts.text("particles.drag"), 0.2D, 3.0D, config.particleDragMultiplier, 0.05D, value -> MobHealthDisplayTexts.multiplier(value, 2), value -> config.particleDragMultiplier = value);
        // Shown as a percentage of a 0 to 0.6 range. For example, 0.29 × 100 is
        // 28.999999999999996, which integer rounds to "29%".
        addSlider(rightX, top + gap * 4, columnWidth, MobHealthDisplayTexts.text("particles.inherited_motion"), 0.0D, 0.6D, config.inheritedMotion, 0.01D, value -> integer(value * 100.0D) + "%", value -> config.inheritedMotion = value);
    }

    /**
     * Resets only the page being shown, according to the fixed category.
     */
    private void resetCurrentPageToDefaults() {
        switch (category) {
            case HUD -> MobHealthDisplayConfig.resetHudToDefaults();
            case EFFECTS -> MobHealthDisplayConfig.resetEffectsToDefaults();
            case PARTICLES -> MobHealthDisplayConfig.resetParticlesToDefaults();
        }
    }

    private void addCategoryButton(Category target, int x, int y, int width) {
        // Switching pages saves first, then opens a screen for the target tab with the same
        // parent.
        Button button = Button.builder(Component.literal(target.title()), pressed -> {
            // A press on the tab for the current page does nothing, so it neither saves nor
            // rebuilds the screen.
            if (target == category) {
                return;
            }
            MobHealthDisplayConfig.save();
            minecraft.setScreen(new MobHealthConfigScreen(parent, target));
        }).bounds(x, y, width, 20).build();
        // 当前分页按钮停用，避免点击自己所在分页时产生无意义刷新。
        button.active = target != category;
        addRenderableWidget(button);
    }

    /**
     * The getter is read once for the starting text. Each press reads it again and flips that
     * value, so a field changed elsewhere is not overwritten with a stale value.
     */
    private void addToggle(int x, int y, int width, String label, BooleanSupplier getter, Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(toggleText(label, getter.getAsBoolean()), button -> {
            boolean next = !getter.getAsBoolean();
            setter.accept(next);
            // Only this button's text is refreshed, so the screen does not need to be rebuilt for
            // a toggle.
            button.setMessage(toggleText(label, next));
        }).bounds(x, y, width, 20).build());
    }

    private void addSlider(
            int x,
            int y,
            int width,
            String label,
            double minimum,
            double maximum,
            double value,
            double step,
            DoubleFunction<String> formatter,
            DoubleConsumer consumer
    ) {
        addRenderableWidget(new ConfigSlider(x, y, width, label, minimum, maximum, value, step, formatter, consumer));
    }

    /**
     * Uses the same label-separator-value layout as ConfigSlider, so toggles and sliders read
     * alike.
     */
    private static Component toggleText(String label, boolean enabled) {
        return Component.literal(label + MobHealthDisplayTexts.separator()
                + MobHealthDisplayTexts.text(enabled ? "toggle.on" : "toggle.off"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first through the superclass, then the two text lines on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        String title = MobHealthDisplayTexts.text("screen.title");
        // The title is centred at y 9 in opaque white with a shadow.
        graphics.text(this.font, title, this.width / 2 - this.font.width(title) / 2, 9, 0xFFFFFFFF, true);
        // The page name and hint are joined by a full-width space and drawn centred at y 57 in
        // grey without a shadow, between the tabs and the first row.
        String page = category.title() + "　" + MobHealthDisplayTexts.text("page.hint");
        graphics.text(this.font, page, this.width / 2 - this.font.width(page) / 2, 57, 0xFFB8B8B8, false);
    }

    /**
     * Leaving by closing the screen saves as well, so edits are kept even without pressing Save.
     */
    @Override
    public void onClose() {
        MobHealthDisplayConfig.save();
        minecraft.setScreen(parent);
    }

    /**
     * Math.round rounds halves up. For example, 12.5 gives "13" and -12.5 gives "-12".
     */
    static String integer(double value) {
        return Integer.toString((int) Math.round(value));
    }

    /**
     * Locale.ROOT always gives a dot as the decimal separator. For example, decimal(3.5, 2)
     * returns "3.50".
     */
    static String decimal(double value, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    /**
     * The order of the constants matches the left-to-right order of the tabs in init.
     */
    public enum Category {
        HUD("category.hud"),
        EFFECTS("category.effects"),
        PARTICLES("category.particles");

        private final String translationKey;

        Category(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Looks the text up on every call, so a tab title follows the current interface language.
         */
        public String title() {
            return MobHealthDisplayTexts.text(translationKey);
        }
    }
}
