/*
 * Static, process-wide typeface lookup. getAssetTypeface caches per family whatever the current
 * ResourceManager's loadTypeface returns, null included, and getTypeface delegates to the
 * ResourceManager or falls back to a system family. resourceManager must be set before the first
 * asset lookup: a lookup made while it is null caches null for that family, and later lookups keep
 * that null.
 */
package app.template.property;

import android.graphics.Typeface;

import app.resource.ResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces for FontFamilyRun, loaded through the watch face's ResourceManager. Asset fonts are
 * loaded once per family; a family without an asset font is remembered as such.
 */
public class FontCache {
    /** The running watch face's resources; set when the watch face is loaded. */
    public static ResourceManager resourceManager;

    /**
     * Keyed by family name, and values may be null. Nothing here clears it when resourceManager is
     * replaced.
     */
    public static final Map<String, Typeface> assetFonts = new HashMap<>();

    /**
     * Whether the watch face ships a font file for the family.
     */
    public static boolean isAssetFamily(String family) {
        return getAssetTypeface(family) != null;
    }

    /**
     * The family's font from the watch face's assets, or null when it has none.
     */
    public static synchronized Typeface getAssetTypeface(String family) {
        // containsKey, not get, is tested, so a cached null (no asset font) is not loaded again on
        // every call.
        if (!assetFonts.containsKey(family)) {
            assetFonts.put(family, resourceManager == null ? null : resourceManager.loadTypeface(family));
        }
        return assetFonts.get(family);
    }

    /**
     * An aliased app font (R.font) or a system family.
     */
    public static Typeface getTypeface(String family) {
        if (resourceManager == null) {
            // Without a manager, Typeface.create picks a system family by name in normal style.
            return Typeface.create(family, Typeface.NORMAL);
        }
        return resourceManager.getTypeface(family);
    }
}
