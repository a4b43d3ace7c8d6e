package com.samsung.android.wearable.watchfacestudio.editor.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * {@link FragmentStateAdapter} for the pages of {@link #host}.
 */
public class PageFragmentAdapter extends
        FragmentStateAdapter {
    public final PageHost host;

    public PageFragmentAdapter(final PageHost host, FragmentActivity activity) {
        super(activity);
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the count follows the current contents of host.pageList.
        return host.pageList.getPageCount();
    }

    @Override
    public Fragment createFragment(int position) {
        // Every page shows the same overlay, the one the activity's OverlayViewModel holds.
        return new PulsingOverlayFragment();
    }
}
