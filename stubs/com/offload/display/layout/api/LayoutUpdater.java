package com.offload.display.layout.api;

import android.content.Context;

import java.util.List;

/*
 * Stand-in for the watch's display offload service (LayoutUpdater): the real service is part of the
 * device firmware and not on Maven Central. This one checks each submitted layout (bitmaps present,
 * items placed), keeps it as the applied layout and answers through the LayoutCallback.
 */
public class LayoutUpdater {
    private static final LayoutUpdater INSTANCE = new LayoutUpdater();

    /** Passed by callers as apply's force flag: resubmit even when the layout looks unchanged. */
    public boolean forceUpdate = true;
    /** The layout the service currently shows, null when none. */
    public LayoutRequest applied;

    public static LayoutUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the request item by item; the first bad item is reported through onFailure with its
     * index, otherwise the request becomes the applied layout and onSuccess is called.
     */
    public void apply(Context context, LayoutRequest request, LayoutCallback callback, boolean force) {
        final List<LayoutItem> items = request.items;
        if (items.isEmpty()) {
            callback.onFailure(-1, "empty layout");
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final String problem = items.get(i).check();
            if (problem != null) {
                callback.onFailure(i, problem);
                return;
            }
        }
        // Every accepted request replaces the shown one, so force changes nothing here.
        applied = request;
        callback.onSuccess();
    }

    /** Drops the applied layout. */
    public void clear(int flags) {
        applied = null;
    }
}
