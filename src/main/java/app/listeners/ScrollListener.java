/*
 * Scroll listener for the compressed-images list. Glide loading pauses while a fling settles and
 * resumes in any other state. The sort button appears once the last item is fully on screen in a
 * list of more than 10 items.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirex.piccompress.CompressListActivity;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final CompressListActivity activity;
    public final LinearLayoutManager layoutManager;

    public ScrollListener(CompressListActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only SETTLING pauses loading, so dragging and idle both resume it and images still load
        // while the finger moves the list.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            com.bumptech.glide.Glide.with(activity).pauseRequests();
        } else {
            com.bumptech.glide.Glide.with(activity).resumeRequests();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = this.layoutManager;
        int itemCount = layoutManager.getItemCount();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // With 12 items, the button shows once position 11 is completely visible; with 10 or fewer
        // it never shows. Nothing here hides it again.
        if (lastVisiblePosition == itemCount - 1 && activity.adapter.getItemCount() > 10) {
            activity.sortButton.setVisibility(View.VISIBLE);
        }
    }
}
