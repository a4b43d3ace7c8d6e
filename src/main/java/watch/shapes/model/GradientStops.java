/*
 * Parallel lists of offsets and colors, matched by index, from which the shapes build gradient
 * shaders. isValid checks only that each list holds at least two entries, not that their counts
 * match.
 */
package watch.shapes.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model class representing gradient stops: offset -> color
 */
public class GradientStops
{
    public final List<Float> offsets = new ArrayList<>();
    public final List<Integer> colors = new ArrayList<>();

    public int[] colorsArray() {
        return colors.stream().mapToInt(i -> i).toArray();
    }

    public float[] offsetsArray() {
        float[] array = new float[offsets.size()];
        for (int i = 0; i < offsets.size(); i++) {
            array[i] = offsets.get(i);
        }
        return array;
    }

    public int[] reversedColorsArray()
 //-------------------------------------------------
    {
        // Only the colors are reversed; the offsets keep their order.
        List<Integer> reverse = new ArrayList<>(this.colors);
        Collections.reverse(reverse);

        return reverse.stream().mapToInt(i -> i).toArray();
    }

    public boolean isValid()
    {
        return colors.size() >= 2 && offsets.size() >= 2;
    }
}
