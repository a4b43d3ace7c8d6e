/*
 * Holds only the editor's callback interface; the private constructor keeps this holder from being
 * instantiated.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

/**
 * Callbacks of the editor.
 */
public final class EditorActions {
    private EditorActions() {
    }

    /**
     * Told when the editor has saved a chosen value.
     */
    public interface OnFinishedListener {
        void onFinished();
    }
}
