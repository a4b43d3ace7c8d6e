/*
 * Builds the settings map a running face reads: fixed defaults first, then every value stored in
 * the private watchface_config preferences, which override them. saveConfig writes such values, so
 * they reach the map on a later construction rather than in existing instances. addModels creates
 * the health and language models and registers them with the host's registry, the same registry
 * this class exposes as complications.
 */
package app.watch.face;

import android.content.Context;
import android.content.SharedPreferences;

import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.WatchContext;
import app.watch.model.BaseModel;
import app.watch.model.HealthModel;
import app.watch.model.LanguageModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The running watch face as its models see it: the host, the settings (config: the watch face's
 * defaults overlaid with what the editor saved) and the complication texts the system delivers
 * (complications: the face's own registry, fields named "COMPLICATION.&lt;id&gt;.TEXT", so texts,
 * expressions and tweens bind to them as to any other field).
 */
public class WatchfaceContext {
    public static final String PREFERENCES = "watchface_config";

    /**
     * The WatchContext handed to models; watchface is the watch face context it belongs to.
     */
    public static class ModelContext implements WatchContext {
        public final WatchfaceContext watchface;

        public ModelContext(WatchfaceContext context) {
            this.watchface = context;
        }
    }

    public final EditorHost host;
    public final Map<String, Object> config = new HashMap<>();
    public final LocaleRegistry complications;

    public WatchfaceContext(EditorHost host) {
        this.host = host;
        this.complications = host.registry;
        // Defaults go in first so that putAll of the stored preferences replaces any key saved
        // through saveConfig.
        config.put("STEP_GOAL", 6000);
        // Stored as a Long, the same boxed type that saveConfig's putLong keeps for a Long
        // override.
        config.put("HR_MEASURING_TIME_INTERVAL", 600000L);
        SharedPreferences pref = host.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        config.putAll(pref.getAll());
    }

    /**
     * Stores a setting (as the editor does) for every later start of the watch face.
     * Integer, Long, Boolean, Float and String values are kept.
     */
    public static void saveConfig(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type, null included, is stored as its String.valueOf text, so it comes
            // back as a String, and null comes back as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply commits in the background. Config maps already built are not updated; only later
        // constructions read the new value.
        editor.apply();
    }

    /**
     * Creates the models (health, language) and registers them with the host's registry, which
     * connects them as fields of theirs are attached.
     */
    public void addModels(boolean visible) {
        // Only the health model gets this context, wrapped in a ModelContext; both models get the
        // visible flag and the host registry.
        BaseModel health = new HealthModel(host.context, visible, new ModelContext(this), host.registry);
        BaseModel language = new LanguageModel(host.context, visible, host.registry);
        // addModel connects each model at once for its fields that already have listeners.
        host.registry.addModel(health);
        host.registry.addModel(language);
    }
}
