package com.offload.display.layout.api.builder;

import com.offload.display.layout.api.LayoutItem;
import com.offload.display.layout.api.LayoutRequest;
import com.offload.display.layout.api.Position;
import com.offload.display.layout.api.glyph.DigitGlyphs;
import com.offload.display.layout.api.value.TimeSource;
import com.offload.display.layout.api.value.ValueProvider;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the display offload service's layout builder (not on Maven Central): collects items
 * and the digital clock fields (first: 12-hour hour, second: 24-hour hour, third: minute; each two
 * digits drawn from a digit font at x, y, with or without a leading zero) into a LayoutRequest.
 */
public class LayoutBuilder {
    public final List<LayoutItem> items = new ArrayList<>();

    public LayoutBuilder addFirst(boolean leadingZero, DigitGlyphs glyphs, float x, float y, ValueProvider<?> value) {
        items.add(new DigitItem(TimeSource.TIME_HOUR12, leadingZero, glyphs, x, y, value));
        return this;
    }

    public LayoutBuilder addSecond(boolean leadingZero, DigitGlyphs glyphs, float x, float y, ValueProvider<?> value) {
        items.add(new DigitItem(TimeSource.TIME_HOUR24, leadingZero, glyphs, x, y, value));
        return this;
    }

    public LayoutBuilder addThird(boolean leadingZero, DigitGlyphs glyphs, float x, float y, ValueProvider<?> value) {
        items.add(new DigitItem(TimeSource.TIME_MIN, leadingZero, glyphs, x, y, value));
        return this;
    }

    public LayoutRequest build() {
        final LayoutRequest request = new LayoutRequest();
        request.items.addAll(items);
        return request;
    }

    /** A clock field drawn with a digit font; value (null: the time source) overrides the number. */
    public static class DigitItem extends LayoutItem {
        public final TimeSource time;
        public final boolean leadingZero;
        public final DigitGlyphs glyphs;
        public final ValueProvider<?> value;

        DigitItem(TimeSource time, boolean leadingZero, DigitGlyphs glyphs, float x, float y, ValueProvider<?> value) {
            super(new Position(x, y));
            this.time = time;
            this.leadingZero = leadingZero;
            this.glyphs = glyphs;
            this.value = value;
        }

        @Override
        public String check() {
            return (glyphs == null) ? "digit font is missing" : glyphs.check();
        }
    }
}
