/*
 * A plain View subtype with only the Context constructor, so layout XML cannot inflate it.
 */
package com.wearable.editor.app.main.ui.overlay;

import android.content.Context;
import android.view.View;

/**
 * A view placed on the editor overlay.
 */
public class OverlayItemView extends View {
    public OverlayItemView(Context context) {
        super(context);
    }
}
