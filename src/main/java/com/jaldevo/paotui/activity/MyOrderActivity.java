/*
 * Shows the user's orders in five tabbed pages. Each page is a MyOrderFragment created with a
 * status string, and the tab titles and fragments are paired by list position in one adapter. The
 * class supplies the layout id and the view, data and event hooks that BaseCommonActivity
 * declares.
 */
package com.jaldevo.paotui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.paotui.R;
import com.jaldevo.paotui.adapter.ViewPageFragmentAdapter;
import com.jaldevo.paotui.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseCommonActivity {
    private ImageView mBack;
    private TextView mTitle;
    private ViewPageFragmentAdapter VFAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> tabNames;
    private List<Fragment> fragments;

    @Override
    public int getResourceId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initData() {
        mTitle.setText("我的订单");
        // tabNames and fragments are matched by index, so a new tab must be added to both lists at
        // the same position; the five pages get status strings "0" through "4", with "0" for the
        // first title.
        tabNames = new ArrayList<>();
        fragments = new ArrayList<>();
        tabNames.add("全部");
        tabNames.add("待支付");
        tabNames.add("待接单");
        tabNames.add("待收货");
        tabNames.add("已完成");

        fragments.add(MyOrderFragment.newInstance("0"));
        fragments.add(MyOrderFragment.newInstance("1"));
        fragments.add(MyOrderFragment.newInstance("2"));
        fragments.add(MyOrderFragment.newInstance("3"));
        fragments.add(MyOrderFragment.newInstance("4"));

        VFAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(VFAdapter);
        // Binds the tab strip to the pager so tapping a tab and swiping stay in step; the tab
        // labels come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // initData and initEvent dereference these fields, so initView must have run before either
        // of them.
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

    }

}
