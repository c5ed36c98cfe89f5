package com.mirovo.mobhealthdisplay.client;

/**
 * Tracks whether a portrait render is in progress (nested begin/end calls allowed)
 * and the tint color to apply while it is.
 */
public final class PortraitRenderContext {
    private static int depth;
    private static int tintColor = 0xFFFFFFFF;

    private PortraitRenderContext() {
    }

    /**
     * Nested calls overwrite the tint, so the most recent begin's colour applies.
     */
    public static void begin(int color) {
        depth++;
        tintColor = color;
    }

    /**
     * An unmatched end() is ignored rather than going negative. The tint resets to opaque white
     * only when the outermost end() runs.
     */
    public static void end() {
        if (depth > 0) {
            depth--;
        }
        if (depth == 0) {
            tintColor = 0xFFFFFFFF;
        }
    }

    public static boolean isActive() {
        return depth > 0;
    }

    public static int getTintColor() {
        return tintColor;
    }
}
