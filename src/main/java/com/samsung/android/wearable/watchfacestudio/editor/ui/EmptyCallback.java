package com.samsung.android.wearable.watchfacestudio.editor.ui;

/**
 * Callback that does nothing when it is notified.
 */
public final class EmptyCallback implements EditorActions.OnFinishedListener {
    /**
     * One shared instance is enough because the class holds no state.
     */
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    public void onFinished() {
    }
}
