/*
 * Shows the notification list for the stored user id. onCreate reads the uid from shared
 * preferences and binds the views, then getData fetches the list on a worker thread and parses it
 * with fastjson. The worker only posts a result code to the handler, which runs on the main thread
 * and either rebuilds the adapter or just ends the refresh. A pull-down clears the list and
 * repeats the same fetch, while pull-up does nothing.
 */
package com.jaldevo.paotui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.adapter.NewsCenterAdapter;
import com.jaldevo.paotui.model.NewsCenter;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.view.DialogView;

import java.util.ArrayList;
import java.util.List;

public class NewsCenterActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private PullToRefreshListView listView;
    private NewsCenter newsCenter;
    private List<NewsCenter.NewsInfor> list = new ArrayList<>();
    private NewsCenterAdapter adapter;
    private String uid;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * may touch views. Code 0 is success, 1 a non-zero msgcode or a failed parse, 2 an empty
     * reply; every code closes the loading dialog and ends the pull-to-refresh animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogView.cancelLoadingDialog();
            switch (msg.what) {
                case 0:
                    // A new adapter is built on each success because getData replaced the list
                    // reference with the parsed data, so an earlier adapter would still hold the
                    // old list.
                    adapter = new NewsCenterAdapter(NewsCenterActivity.this, list);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
                case 1:
                    listView.onRefreshComplete();
                    break;
                case 2:
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        initView();
        initData();
        initEvent();
        getData();
    }

    private void getData() {
        DialogView.createLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The uid is appended as is, so an empty uid still sends the request with an empty
                // mid.
                final String url = "http://server.example/PhalApi/Public/runner/?service=User.NotificationCenter&mid=" + uid;
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        newsCenter = JSON.parseObject(result, NewsCenter.class);
                        String status = newsCenter.getMsgcode();
                        // Only msgcode "0" counts as success; a null msgcode throws inside the try
                        // and is reported as code 1.
                        if (status.equals("0")) {
                            list = newsCenter.getData();
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the shown list before refetching; on success getData swaps in a fresh
                // list anyway.
                list.clear();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void initData() {
        mTitle.setText("消息中心");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
    }
}
