package com.mirovo.mobhealthdisplay.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;

import standin.Scene;

/** The stand-in game as the README starts it, with the mod loaded from its fabric.mod.json; one per test JVM. */
final class TestGame {
    static final Path CONFIG = Path.of("config", "mobhealthdisplay.json");

    private TestGame() {
    }

    /** Starts the game once, from a missing settings file. */
    static Minecraft start() throws IOException {
        if (Minecraft.getInstance() == null) {
            Files.deleteIfExists(CONFIG);
        }
        return Scene.start();
    }

    /** Default settings and a fresh level with the player aiming at a mob; returns the mob. */
    static LivingEntity stage() throws IOException {
        Minecraft game = start();
        MobHealthDisplayConfig.resetHudToDefaults();
        MobHealthDisplayConfig.resetEffectsToDefaults();
        MobHealthDisplayConfig.resetParticlesToDefaults();
        MobHealthDisplayConfig.get().interfaceLanguage = MobHealthDisplayConfig.InterfaceLanguage.AUTO;
        game.options.languageCode = "en_us";
        game.screen = null;
        while (!game.particleEngine.getParticles().isEmpty()) {
            game.tick();
        }
        LivingEntity mob = Scene.stage(game);
        game.tick();
        return mob;
    }

    static List<String> frame() {
        return Minecraft.getInstance().frame();
    }

    static long count(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).count();
    }

    static String line(List<String> lines, String part) {
        return lines.stream().filter(line -> line.contains(part)).findFirst().orElse(null);
    }

    static void lookAway() {
        Minecraft.getInstance().player.lookAt(new Vec3(0, 1.5, -10));
    }

    static LivingEntity addMob(double x, double z) {
        Minecraft game = Minecraft.getInstance();
        LivingEntity mob = new LivingEntity(game.level, 0.6F, 1.95F);
        mob.setPos(x, 0, z);
        game.level.addFreshEntity(mob);
        return mob;
    }

    static AbstractWidget widget(String messageStart) {
        return Minecraft.getInstance().screen.children().stream()
                .filter(widget -> widget.getMessage().getString().startsWith(messageStart)).findFirst().orElseThrow();
    }

    /** Clicks the widget at the given fraction of its slider track. */
    static void click(AbstractWidget widget, double fraction) {
        Minecraft.getInstance().screen.mouseClicked(widget.getX() + 4 + fraction * (widget.getWidth() - 8), widget.getY() + 5);
    }

    static void click(String messageStart) {
        click(widget(messageStart), 0.5);
    }

    static JsonObject savedFile() throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    /** The dust particles of a frame as {x, y, z, lifetime, gravity, friction, scale}. */
    static List<double[]> dust(List<String> lines) {
        Pattern pattern = Pattern.compile("dust color \\w+ scale ([\\d.]+) at ([-\\d.]+),([-\\d.]+),([-\\d.]+) lifetime (\\d+) gravity ([\\d.]+) friction ([\\d.]+)");
        return lines.stream().map(pattern::matcher).filter(Matcher::find).map(match -> new double[] {
                Double.parseDouble(match.group(2)), Double.parseDouble(match.group(3)), Double.parseDouble(match.group(4)),
                Double.parseDouble(match.group(5)), Double.parseDouble(match.group(6)), Double.parseDouble(match.group(7)),
                Double.parseDouble(match.group(1))}).toList();
    }

    /** A test that starts each case on a fresh stage. */
    abstract static class Staged {
        protected Minecraft game;
        protected LivingEntity mob;

        @BeforeEach
        void stageGame() throws Exception {
            mob = stage();
            game = Minecraft.getInstance();
        }
    }
}
