/*
 * Template base screen: onCreate hides the title bar, inflates the subclass layout, then calls
 * initView, initData and initEvent in that order.
 */
package com.jaldevo.paotui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public abstract class BaseCommonActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, which Android enforces.
        setContentView(getResourceId());
        initView();
        initData();
        initEvent();
    }

    public abstract int getResourceId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}
