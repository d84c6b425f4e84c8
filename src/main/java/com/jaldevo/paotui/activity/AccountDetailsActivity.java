/*
 * Shows the signed-in user's account balance. initView reads the stored uid and calls getData,
 * which starts a worker thread that posts the uid to the user-center service and parses the reply
 * into a Userinfor. The worker then signals the main-thread handler with a code: 0 to show the
 * balance, 1 to toast the server's message, and 3 when the reply is null or empty. The userinfor
 * and message fields carry the parsed data from the worker thread to the handler.
 */
package com.jaldevo.paotui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.Userinfor;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

/**
 * 账户明细
 */
public class AccountDetailsActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_account_balance;
    /**
     * Written by the worker thread before it sends code 0 or 1, so the handler reads a filled
     * value when it runs.
     */
    private Userinfor userinfor;
    private String uid;
    private String message;

    /**
     * Runs on the main thread, where views may be touched; codes other than 0, 1 and 3 are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv_account_balance.setText(userinfor.getData().getMoney());
                    break;
                case 1:
                    Toast.makeText(AccountDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(AccountDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getResourceId() {
        return R.layout.activity_account_details;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
        // An empty default means no uid is stored; the request is still sent, with an empty mid
        // value.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        getData();
    }

    @Override
    public void initData() {
        mTitle.setText("账户明细");
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=User.UserCenterInfo";
                String params = "&mid=" + uid;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        userinfor = JSON.parseObject(result, Userinfor.class);
                        message = userinfor.getMsg();
                        if (userinfor.getMsgcode().equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
}
