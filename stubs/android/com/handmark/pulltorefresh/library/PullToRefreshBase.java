// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (an outside library that no registry serves).
// Only what the app calls: a ListView whose first row is its refresh header; a pull down at the top
// calls OnRefreshListener2.onPullDownToRefresh, and onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * In this stub the class is itself the ListView, unlike the library, where it is a LinearLayout
 * that wraps the refreshable view; only a pull down at the top is handled, and onPullUpToRefresh
 * is never called.
 */
public abstract class PullToRefreshBase<T extends View> extends ListView {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private TextView header;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private int pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        pullDistance = (int) (40 * density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        header.setPadding(padding, padding, padding, padding);
        header.setText(TEXT_PULL);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(TEXT_PULL);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = !refreshing && atTop();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling && !refreshing) {
                    header.setText(ev.getY() - downY >= pullDistance ? TEXT_RELEASE : TEXT_PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && !refreshing && ev.getY() - downY >= pullDistance) {
                    refreshing = true;
                    header.setText(TEXT_REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onPullDownToRefresh(this);
                    }
                } else if (!refreshing) {
                    header.setText(TEXT_PULL);
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    header.setText(TEXT_PULL);
                }
                pulling = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
