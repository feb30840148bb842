// Stand-in for SwipeToLoadLayout (not served by any registry here): a pull down at the top of its
// swipe_target child refreshes, a pull up at the bottom loads more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Takes over only vertical drags past twice the touch slop that the target can't scroll itself,
 * so taps and ordinary scrolls still reach the target.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private final int dragThreshold;
    private View target;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;

    private float downX;
    private float downY;
    /**
     * What the target could do when the drag began: scroll up (towards its top) or down.
     */
    private boolean targetCouldScrollUp;
    private boolean targetCouldScrollDown;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragThreshold = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Finds the child with the app's id swipe_target.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        if (id != 0) {
            target = findViewById(id);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * true starts a refresh (calls the listener) unless one is running; false only clears the flag.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            this.refreshing = false;
        } else if (!this.refreshing) {
            this.refreshing = true;
            if (refreshListener != null) refreshListener.onRefresh();
        }
    }

    /**
     * true starts loading more (calls the listener) when enabled and not already loading; false
     * only clears the flag.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            this.loadingMore = false;
        } else if (!this.loadingMore && loadMoreEnabled) {
            this.loadingMore = true;
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Gets the events no child took, so a drag over an empty area works too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * Follows one gesture; true once it is a drag this layout handles. A drag starts a refresh or
     * load more as soon as it passes the threshold.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                targetCouldScrollUp = target != null && target.canScrollVertically(-1);
                targetCouldScrollDown = target != null && target.canScrollVertically(1);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || refreshing || loadingMore) break;
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (Math.abs(dy) <= dragThreshold || Math.abs(dy) <= Math.abs(dx)) break;
                if (dy > 0 && !targetCouldScrollUp) {
                    dragging = true;
                    setRefreshing(true);
                } else if (dy < 0 && !targetCouldScrollDown && loadMoreEnabled) {
                    dragging = true;
                    setLoadingMore(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
            default:
                break;
        }
        return dragging;
    }
}
