// Stand-in for Minecraft's frame timing handed to HUD elements.
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ONE = new DeltaTracker();

    private DeltaTracker() {
    }
}
