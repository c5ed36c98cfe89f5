/*
 * A labelled slider that maps its position onto the range from minimum to maximum. It snaps the
 * value to the step, shows it after the label through the formatter, or with two decimals when the
 * formatter is null, and hands each applied value to the consumer.
 */
package com.mirovo.mobhealthdisplay.client;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * 配置界面里的简单滑块。
 *
 * <p>它内部使用 0~1 的标准化值，因为这是 Minecraft 滑块的内部表达；
 * 对外展示和保存时再通过 {@link #getActualValue()} 转回真实参数值。
 */
public final class ConfigSlider extends AbstractSliderButton {
    private final String label;
    private final double minimum;
    private final double maximum;
    private final double step;
    private final DoubleFunction<String> formatter;
    private final DoubleConsumer valueConsumer;

    public ConfigSlider(
            int x,
            int y,
            int width,
            String label,
            double minimum,
            double maximum,
            double currentValue,
            double step,
            DoubleFunction<String> formatter,
            DoubleConsumer valueConsumer
    ) {
        super(x, y, width, 20, Component.empty(), normalize(currentValue, minimum, maximum));
        this.label = label;
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
        this.formatter = formatter;
        this.valueConsumer = valueConsumer;
        this.updateMessage();
    }

    @Override
    protected void updateMessage() {
        double actual = getActualValue();
        String formatted = formatter != null ? formatter.apply(actual) : String.format(Locale.ROOT, "%.2f", actual);
        setMessage(Component.literal(label + MobHealthDisplayTexts.separator() + formatted));
    }

    @Override
    protected void applyValue() {
        double actual = getActualValue();
        // Storing the normalized form of the snapped value moves the knob onto the step. For
        // example, with a range of 0 to 30, a step of 0.5 and a position of 0.51, the value 15.3
        // snaps to 15.5 and the position becomes about 0.5167.
        this.value = normalize(actual, minimum, maximum);
        valueConsumer.accept(actual);
        updateMessage();
    }

    private double getActualValue() {
        double actual = minimum + this.value * (maximum - minimum);
        if (step > 0.0D) {
            // Snapping counts whole steps from zero, not from the minimum, so a minimum that is
            // not a multiple of the step may be rounded away.
            actual = Math.round(actual / step) * step;
        }
        // The clamp catches snaps that pass the ends. For example, with a range of 1 to 2 and a
        // step of 0.75, a value of 2 rounds to 2.25 and is clamped back to 2.
        return Math.max(minimum, Math.min(maximum, actual));
    }

    private static double normalize(double value, double minimum, double maximum) {
        // An empty or inverted range pins the slider at position 0 and avoids dividing by zero.
        if (maximum <= minimum) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, (value - minimum) / (maximum - minimum)));
    }
}
