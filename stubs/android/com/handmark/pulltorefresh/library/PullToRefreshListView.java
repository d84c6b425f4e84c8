// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (an outside library that no registry
// serves). Used in layouts; a ListView with a refresh header as its first row (see PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
