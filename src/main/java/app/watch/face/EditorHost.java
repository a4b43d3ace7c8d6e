/*
 * Shared state handed to the nodes: the registry, context, resources and mode, plus broadcasts of
 * the paused and animated flags to registered watchers. setPaused and setAnimated notify only on
 * an actual change, and they iterate a copy so watchers may unregister during the callback.
 * Actions keeps providers per name in registration order and drops one-shot providers after they
 * run. The permission requester is built once, from the constructor's context.
 */
package app.watch.face;

import android.content.Context;
import android.content.pm.PackageManager;

import app.resource.ResourceManager;
import app.watch.face.action.provider.LoopingProvider;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.listener.TextRunCallbacks;
import app.watch.face.listener.TextRunWatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the nodes of a running watch face (or of its preview in the editor) share: the data
 * registry, the context and resources, the mode, the pause and animation flags with their
 * watchers, the named actions and the permission requests.
 */
public class EditorHost {

    public enum HostMode {
        WATCHFACE, EDITOR
    }

    /**
     * Named actions. Running a name calls onAction on each of its providers and keeps only those
     * whose isLooping() is true.
     */
    public static class Actions {
        /**
         * LinkedHashMap keeps names in registration order. Each list keeps its providers in order,
         * and the same provider may be registered twice.
         */
        public final Map<String, List<LoopingProvider>> providers = new LinkedHashMap<>();

        public void register(String name, LoopingProvider provider) {
            List<LoopingProvider> list = providers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                providers.put(name, list);
            }
            list.add(provider);
        }

        public void run(String name) {
            List<LoopingProvider> list = providers.get(name);
            if (list == null) {
                return;
            }
            // Iterating a copy lets onAction register or remove providers without a
            // ConcurrentModificationException. A provider added during the run is first called on
            // the next run.
            for (LoopingProvider provider : new ArrayList<>(list)) {
                provider.onAction(name);
                if (!provider.isLooping()) {
                    // remove drops the first equal entry only. An emptied list stays in the map,
                    // so a later run of that name does nothing.
                    list.remove(provider);
                }
            }
        }
    }

    public LocaleRegistry registry;
    public Context context;
    public ResourceManager resourceManager;
    public HostMode mode;
    public boolean paused;
    /**
     * Starts true while paused starts false, so only setAnimated(false) or setPaused(true) can
     * produce the first notification.
     */
    public boolean animated = true;
    public final List<TextRunCallbacks> pauseWatchers = new ArrayList<>();
    public final List<TextRunWatcher> animationWatchers = new ArrayList<>();
    public final Actions actions = new Actions();
    public PermissionRequester permissionRequester;

    public EditorHost(Context context, ResourceManager resourceManager, LocaleRegistry registry, HostMode mode) {
        this.context = context;
        this.resourceManager = resourceManager;
        this.registry = registry;
        this.mode = mode;
        // Requests made through this requester start their Activity from the context passed in
        // here.
        this.permissionRequester = PermissionActivity.requester(context);
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            for (TextRunCallbacks watcher : new ArrayList<>(pauseWatchers)) {
                watcher.setPaused(paused);
            }
        }
    }

    public void setAnimated(boolean animated) {
        if (this.animated != animated) {
            this.animated = animated;
            for (TextRunWatcher watcher : new ArrayList<>(animationWatchers)) {
                watcher.setAnimated(animated);
            }
        }
    }

    /**
     * True when every one of the permissions is granted to the app.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array counts as all granted.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
