// Stand-in for Minecraft's GUI draw collector: each draw becomes one readable line.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public void add(String line) {
        lines.add(line);
    }

    public List<String> lines() {
        return lines;
    }

    /** Fails, as a missing resource would, when the texture is not on the class path. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        // Vanilla draws the missing-texture pattern and logs a warning instead of throwing.
        if (GuiGraphicsExtractor.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) == null) {
            throw new IllegalStateException("Missing texture " + texture);
        }
        add(String.format(Locale.ROOT, "blit %s %s at %d,%d size %dx%d uv %.0f,%.0f region %dx%d of %dx%d color %08x",
                pipeline, texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font and the shadow flag are ignored, while vanilla draws a shadow when the flag is
        // true.
        add(String.format(Locale.ROOT, "text \"%s\" at %d,%d color %08x", text, x, y, color));
    }

    public void enableScissor(int left, int top, int right, int bottom) {
        add(String.format(Locale.ROOT, "scissor %d,%d to %d,%d", left, top, right, bottom));
    }

    public void disableScissor() {
        add("scissor off");
    }
}
