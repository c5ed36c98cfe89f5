/*
 * Holds the client's settings as one shared, mutable instance and stores them as pretty-printed
 * JSON in the Fabric config directory. load replaces the instance from disk. It writes defaults
 * when no regular file exists, and falls back to in-memory defaults without saving when reading or
 * parsing fails. Every method here that replaces, changes or writes the instance runs sanitize
 * first, so the numeric fields stay inside their clamped ranges. The three reset methods each copy
 * one group of fields from a freshly built default object and leave the other groups and the
 * language as they were, then save.
 */
package com.mirovo.mobhealthdisplay.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class MobHealthDisplayConfig {
    /**
     * Gson reads and writes each constant by its SerializedName string, so the JSON holds codes
     * such as "zh_cn" rather than the constant names. If the field deserializes to null, sanitize
     * puts it back to AUTO.
     */
    public enum InterfaceLanguage {
        @SerializedName("auto") AUTO("language.mode.auto"),
        @SerializedName("zh_cn") ZH_CN("language.mode.zh_cn"),
        @SerializedName("en_us") EN_US("language.mode.en_us");

        private final String translationKey;

        InterfaceLanguage(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Cycles AUTO → ZH_CN → EN_US → AUTO. The switch expression has no default, so a new
         * constant will not compile until it gets a case here.
         */
        public InterfaceLanguage next() {
            return switch (this) {
                case AUTO -> ZH_CN;
                case ZH_CN -> EN_US;
                case EN_US -> AUTO;
            };
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("mobhealthdisplay.json");

    /**
     * Starts as defaults before load runs. get returns whichever object is current, and load and
     * the missing-file path assign a new object, so a reference obtained earlier goes stale after
     * load.
     */
    private static MobHealthDisplayConfig instance = new MobHealthDisplayConfig();

    /**
     * The class has an implicit no-arg constructor, so Gson runs these initializers before filling
     * fields. Keys absent from the JSON file therefore keep these defaults.
     */
    public InterfaceLanguage interfaceLanguage = InterfaceLanguage.AUTO;

    // Target and HUD region
    public boolean enabled = true;
    public double targetDistance = 64.0D;
    public double targetLockSeconds = 10.0D;
    public double hudScale = 1.0D;
    /**
     * Both HUD position percentages are clamped to 0–100 by sanitize.
     */
    public double hudHorizontalPercent = 0.0D;
    public double hudVerticalPercent = 0.0D;
    public double hudOpacity = 1.0D;
    public boolean showPortrait = true;
    public boolean showArmor = true;
    public boolean showDamageTrail = true;
    public double damageTrailHoldSeconds = 0.50D;
    public double damageTrailFollowSpeed = 5.25D;

    // Target effects and replacements
    public boolean portraitFrameHighlight = true;
    public double portraitHighlightCycleSeconds = 2.40D;
    public boolean worldOutlineEnabled = true;
    public double worldHighlightCycleSeconds = 1.90D;
    public boolean hologramTintEnabled = true;
    public double hologramDurationSeconds = 1.65D;
    public boolean normalBurstEnabled = true;
    public boolean replaceDamageIndicator = true;
    public boolean replaceCriticalEffect = true;

    // Particle controls
    public int normalParticleCount = 42;
    public int criticalParticleCount = 92;
    public int criticalCoreParticleCount = 26;
    public double normalSpeedMultiplier = 1.0D;
    public double criticalSpeedMultiplier = 1.0D;
    public double particleGravityMultiplier = 1.0D;
    public double particleLifetimeMultiplier = 1.0D;
    public double particleScaleMultiplier = 1.0D;
    public double particleDragMultiplier = 1.0D;
    public double inheritedMotion = 0.16D;

    public static MobHealthDisplayConfig get() {
        return instance;
    }

    /**
     * Called by the language button. It persists immediately, so the choice survives a restart
     * without a separate save.
     */
    public static void cycleInterfaceLanguage() {
        instance.interfaceLanguage = instance.interfaceLanguage.next();
        instance.sanitize();
        save();
    }

    public static void load() {
        // With no config file, defaults are written out so that a file exists for the user to
        // edit.
        if (!Files.isRegularFile(CONFIG_PATH)) {
            instance = new MobHealthDisplayConfig();
            instance.sanitize();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            MobHealthDisplayConfig loaded = GSON.fromJson(reader, MobHealthDisplayConfig.class);
            // Gson's fromJson returns null for an empty file, which is treated the same as a
            // missing file.
            instance = loaded != null ? loaded : new MobHealthDisplayConfig();
            instance.sanitize();
        } catch (Exception exception) {
            System.err.println("[MobHealthDisplay] \u914d\u7f6e\u8bfb\u53d6\u5931\u8d25\uff0c\u5df2\u6062\u590d\u9ed8\u8ba4\u503c\uff1a"
                    + exception.getMessage());
            instance = new MobHealthDisplayConfig();
            instance.sanitize();
        }
    }

    /**
     * Sanitizes before writing, so out-of-range values never reach the file. Any I/O failure is
     * only printed to stderr, and the in-memory values remain in use.
     */
    public static void save() {
        instance.sanitize();
        try {
            // Creates the config directory if needed, so the writer does not fail on a fresh
            // install.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception exception) {
            System.err.println("[MobHealthDisplay] \u914d\u7f6e\u4fdd\u5b58\u5931\u8d25\uff1a" + exception.getMessage());
        }
    }

    /**
     * Builds a throwaway default object as the source of default values instead of repeating the
     * literals. Only the HUD group is overwritten.
     */
    public static void resetHudToDefaults() {
        MobHealthDisplayConfig defaults = new MobHealthDisplayConfig();
        instance.copyHudFrom(defaults);
        instance.sanitize();
        save();
    }

    public static void resetEffectsToDefaults() {
        MobHealthDisplayConfig defaults = new MobHealthDisplayConfig();
        instance.copyEffectsFrom(defaults);
        instance.sanitize();
        save();
    }

    public static void resetParticlesToDefaults() {
        MobHealthDisplayConfig defaults = new MobHealthDisplayConfig();
        instance.copyParticlesFrom(defaults);
        instance.sanitize();
        save();
    }

    /**
     * HUD group. A new field in this group must be added here, and to sanitize if it is numeric,
     * or resetHudToDefaults will leave it unchanged.
     */
    private void copyHudFrom(MobHealthDisplayConfig source) {
        enabled = source.enabled;
        targetDistance = source.targetDistance;
        targetLockSeconds = source.targetLockSeconds;
        hudScale = source.hudScale;
        hudHorizontalPercent = source.hudHorizontalPercent;
        hudVerticalPercent = source.hudVerticalPercent;
        hudOpacity = source.hudOpacity;
        showPortrait = source.showPortrait;
        showArmor = source.showArmor;
        showDamageTrail = source.showDamageTrail;
        damageTrailHoldSeconds = source.damageTrailHoldSeconds;
        damageTrailFollowSpeed = source.damageTrailFollowSpeed;
    }

    private void copyEffectsFrom(MobHealthDisplayConfig source) {
        portraitFrameHighlight = source.portraitFrameHighlight;
        portraitHighlightCycleSeconds = source.portraitHighlightCycleSeconds;
        worldOutlineEnabled = source.worldOutlineEnabled;
        worldHighlightCycleSeconds = source.worldHighlightCycleSeconds;
        hologramTintEnabled = source.hologramTintEnabled;
        hologramDurationSeconds = source.hologramDurationSeconds;
        normalBurstEnabled = source.normalBurstEnabled;
        replaceDamageIndicator = source.replaceDamageIndicator;
        replaceCriticalEffect = source.replaceCriticalEffect;
    }

    private void copyParticlesFrom(MobHealthDisplayConfig source) {
        normalParticleCount = source.normalParticleCount;
        criticalParticleCount = source.criticalParticleCount;
        criticalCoreParticleCount = source.criticalCoreParticleCount;
        normalSpeedMultiplier = source.normalSpeedMultiplier;
        criticalSpeedMultiplier = source.criticalSpeedMultiplier;
        particleGravityMultiplier = source.particleGravityMultiplier;
        particleLifetimeMultiplier = source.particleLifetimeMultiplier;
        particleScaleMultiplier = source.particleScaleMultiplier;
        particleDragMultiplier = source.particleDragMultiplier;
        inheritedMotion = source.inheritedMotion;
    }

    /**
     * Clamps every numeric field into its allowed range and leaves the booleans as they are. For
     * example, a file value of targetDistance 200 becomes 128, and a hudScale of 0.3 becomes 0.55.
     */
    private void sanitize() {
        if (interfaceLanguage == null) {
            interfaceLanguage = InterfaceLanguage.AUTO;
        }

        targetDistance = clamp(targetDistance, 4.0D, 128.0D);
        targetLockSeconds = clamp(targetLockSeconds, 0.0D, 30.0D);
        hudScale = clamp(hudScale, 0.55D, 1.80D);
        hudHorizontalPercent = clamp(hudHorizontalPercent, 0.0D, 100.0D);
        hudVerticalPercent = clamp(hudVerticalPercent, 0.0D, 100.0D);
        hudOpacity = clamp(hudOpacity, 0.0D, 1.0D);
        damageTrailHoldSeconds = clamp(damageTrailHoldSeconds, 0.0D, 2.0D);
        damageTrailFollowSpeed = clamp(damageTrailFollowSpeed, 0.5D, 14.0D);

        portraitHighlightCycleSeconds = clamp(portraitHighlightCycleSeconds, 0.4D, 8.0D);
        worldHighlightCycleSeconds = clamp(worldHighlightCycleSeconds, 0.4D, 8.0D);
        hologramDurationSeconds = clamp(hologramDurationSeconds, 0.1D, 5.0D);

        normalParticleCount = clamp(normalParticleCount, 0, 160);
        criticalParticleCount = clamp(criticalParticleCount, 0, 240);
        criticalCoreParticleCount = clamp(criticalCoreParticleCount, 0, 100);
        normalSpeedMultiplier = clamp(normalSpeedMultiplier, 0.2D, 3.0D);
        criticalSpeedMultiplier = clamp(criticalSpeedMultiplier, 0.2D, 4.0D);
        particleGravityMultiplier = clamp(particleGravityMultiplier, 0.0D, 3.0D);
        particleLifetimeMultiplier = clamp(particleLifetimeMultiplier, 0.25D, 3.0D);
        particleScaleMultiplier = clamp(particleScaleMultiplier, 0.25D, 2.5D);
        particleDragMultiplier = clamp(particleDragMultiplier, 0.2D, 3.0D);
        inheritedMotion = clamp(inheritedMotion, 0.0D, 0.60D);
    }

    /**
     * Takes the smaller of value and maximum, then the larger of that and minimum. For example,
     * clamp(200, 4, 128) gives min(128, 200) = 128, then max(4, 128) = 128.
     */
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * The int overload keeps the particle counts as ints, with no cast back from double.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
