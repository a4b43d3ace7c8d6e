/*
 * Bridges permission requests to Android. requester() stores the callback under a fresh request
 * number in the static pending map and starts this Activity in a new task, passing the permissions
 * and that number as extras. onCreate asks Android once, using the number as request code.
 * onRequestPermissionsResult then removes the callback by that code, calls it and finishes the
 * Activity.
 */
package app.watch.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The permission requester of the watch face: a watch face service cannot ask for permissions
 * itself, so this Activity is started to ask Android for them and hands the answer to the
 * request's PermissionCallback.
 */
public class PermissionActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_REQUEST = "request";

    /**
     * Shared by every requester and every Activity instance; it and nextRequest are only touched
     * while synchronized on this map.
     */
    public static final Map<Integer, PermissionCallback> pending = new HashMap<>();
    public static int nextRequest = 1;

    /**
     * A requester that starts this Activity from the given context.
     */
    public static PermissionRequester requester(Context context) {
        return (permissions, callback) -> {
            int request;
            synchronized (pending) {
                // Taking the number and storing the callback in one synchronized block keeps two
                // concurrent requests from sharing a code. Numbering starts at 1, so the 0 that
                // onCreate reads from a missing extra matches no callback.
                request = nextRequest++;
                pending.put(request, callback);
            }
            Intent intent = new Intent(context, PermissionActivity.class)
                    .putExtra(EXTRA_PERMISSIONS, permissions)
                    .putExtra(EXTRA_REQUEST, request)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        int request = getIntent().getIntExtra(EXTRA_REQUEST, 0);
        // Asks only on first creation; a recreated Activity does not ask a second time for the
        // same request.
        if (savedInstanceState == null) {
            requestPermissions(permissions == null ? new String[0] : permissions, request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            // Removing makes each callback run at most once. An unknown code leaves callback null,
            // and the Activity just finishes.
            callback = pending.remove(requestCode);
        }
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
        finish();
    }
}
