/*
 * Shares page state through LiveData in a ViewModel owned by the editor activity, so the state
 * outlives configuration changes.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Editor view model: the value chosen on the current page and whether the page is done.
 */
public class EditorViewModel extends ViewModel {
    /**
     * True once the page needs no more input (its button was clicked or it has none).
     */
    public final MutableLiveData<Boolean> pageDone = new MutableLiveData<>();
    /**
     * PageHost's save handler reads this value when the action button is clicked; until something
     * sets it, the value is null.
     */
    private final MutableLiveData<Object> chosen = new MutableLiveData<>();

    /**
     * The chosen value, set when the action button applies it.
     */
    public MutableLiveData<Object> getChosenValue() {
        return chosen;
    }
}
