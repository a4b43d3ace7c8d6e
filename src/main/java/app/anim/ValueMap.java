/*
 * Holds a mutable map from string keys to float values.
 */
package app.anim;

import java.util.HashMap;
import java.util.Map;

public class ValueMap {
    public Map<String, Float> values = new HashMap<>();
}
