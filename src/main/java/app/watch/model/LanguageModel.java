/*
 * Publishes the default locale name as LANGUAGE_LOCALE_NAME and tells the listener when it
 * changes. A LOCALE_CHANGED receiver calls refreshLocale, which compares Locale.getDefault() with
 * the stored name. The receiver is registered on connect and on a visible resume, and unregistered
 * on pause, disconnect and destroy. receiverRegistered keeps these calls paired, so repeats do
 * nothing.
 */
package app.watch.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageModel extends BaseModel {
    public BroadcastReceiver localeReceiver;
    public boolean receiverRegistered = false;
    /**
     * Starts as the default locale, so the first refresh reports a change only if the locale moved
     * since construction.
     */
    public String localeName = Locale.getDefault().toString();

    public LanguageModel(Context context, boolean visible, ModelListener listener) {
        super(context, visible, listener);
        this.localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
                    refreshLocale();
                }

            }
        };
    }

    @Override
    public void onDestroy() {
        unregisterLocaleReceiver();
    }

    @Override
    public void setValue(DataType dataType, FieldValue fieldValue) {
        if (dataType == DataType.LANGUAGE_LOCALE_NAME) {
            // An externally set name holds only until refreshLocale finds it differs from the
            // system locale and replaces it.
            localeName = fieldValue.asString();
            this.listener.onDataChanged(Arrays.asList(DataType.LANGUAGE_LOCALE_NAME));
        }
    }

    @Override
    public DataType getType() {
        return DataType.LANGUAGE;
    }

    @Override
    public FieldValue getValue(DataType dataType) {
        return dataType == DataType.LANGUAGE_LOCALE_NAME ? new FieldValue(localeName) : null;
    }

    @Override
    public boolean isEnabled(DataType dataType) {
        // Every key is enabled exactly when the model is visible.
        return isVisible();
    }

    @Override
    public void onPause() {
        unregisterLocaleReceiver();
    }

    @Override
    public void onConnected(DataType dataType) {
        Log.i("Watch:ModelLanguage", "onConnected");
        refreshLocale();
        registerLocaleReceiver();
    }

    @Override
    public void onResume() {
        if (isVisible()) {
            // As in onConnected: picks up a change made while paused.
            refreshLocale();
            registerLocaleReceiver();
        }
    }

    @Override
    public void onDisconnected(DataType dataType) {
        Log.i("Watch:ModelLanguage", "onDisconnected");
        unregisterLocaleReceiver();
    }

    @Override
    public DataType getMaxType() {
        return DataType.LANGUAGE_MAX;
    }

    public final void registerLocaleReceiver() {
        if (!receiverRegistered) {
            Log.i("Watch:ModelLanguage", "registerReceiver");
            // The flag is set first, so a second call while registered does nothing.
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            context.registerReceiver(localeReceiver, filter);
        }
    }

    public final void unregisterLocaleReceiver() {
        try {
            // Errors are logged and swallowed; the flag is cleared before the call, so a failed
            // unregister is not retried.
            if (receiverRegistered) {
                Log.i("Watch:ModelLanguage", "unregisterReceiver");
                receiverRegistered = false;
                context.unregisterReceiver(localeReceiver);
            }
        } catch (Exception e) {
            Log.e("Watch:ModelLanguage", e.getMessage());
        }

    }

    public void refreshLocale() {
        String currentLocaleName = Locale.getDefault().toString();
        List<DataType> list = new ArrayList<>();
        // Compares Locale toString forms such as en_US and notifies only on a real change.
        if (!currentLocaleName.equals(localeName)) {
            localeName = currentLocaleName;
            list.add(DataType.LANGUAGE_LOCALE_NAME);
        }

        if (list.size() > 0) {
            this.listener.onDataChanged(list);
        }
    }
}
