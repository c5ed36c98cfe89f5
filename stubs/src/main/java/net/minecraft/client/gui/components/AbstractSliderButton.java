// Stand-in for Minecraft's slider: a click sets its 0..1 value from the mouse x, as vanilla does.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        double previous = value;
        value = Math.max(0.0, Math.min(1.0, (mouseX - (getX() + 4)) / (getWidth() - 8)));
        if (value != previous) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
