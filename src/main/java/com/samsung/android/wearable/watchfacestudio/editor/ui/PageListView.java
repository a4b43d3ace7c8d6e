/*
 * Shows each OptionSet as a VerticalOptionView in a vertically scrolling RecyclerView, and
 * PagerSnapHelper makes a fling settle on a single page. The page count comes from the adapter,
 * and the top page comes from the scroll offset divided by the list height.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.wearable.watchfacestudio.editor.VerticalOptionView;
import com.wearable.common.option.OptionSet;

import java.util.List;

/**
 * Vertical list of the editor's pages, one option set a page, each page as high as the list.
 */
public class PageListView extends RecyclerView {

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setPages(List<OptionSet> pages) {
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // One view type a page: each page's option view is built once for its own set.
                return position;
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // viewType is the page index, so a holder made here only ever serves that page,
                // which is why onBindViewHolder has nothing to bind.
                VerticalOptionView view = new VerticalOptionView(parent.getContext(), pages.get(viewType));
                // Filling the parent makes each page exactly one list height, which
                // getCurrentPosition relies on.
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return new ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return pages.size();
            }
        });
    }

    public int getPageCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /**
     * The page at the top edge of the list.
     */
    public int getCurrentPosition() {
        // Example: a height of 400 and a scroll offset of 850 give page 2. Before layout, a height
        // of 0 gives page 0 instead of a division by zero.
        return getHeight() == 0 ? 0 : computeVerticalScrollOffset() / getHeight();
    }
}
