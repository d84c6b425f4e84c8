/*
 * Lets a user send feedback text. Tapping submit trims the input, rejects it if empty, and
 * otherwise starts a worker thread that posts the uid and text to the feedback service. The JSON
 * reply's msg is stored in message, and msgcode picks the handler code: 0 toasts the message and
 * closes the screen, 1 toasts it and stays open, and 3 reports a network error when the reply is
 * null or empty.
 */
package com.jaldevo.paotui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.paotui.R;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    private EditText et_content;
    private TextView tv_submit;
    /**
     * Set by the submit click just before getData, so the worker thread sends the text captured at
     * that click.
     */
    private String content;
    private String uid;
    private String message;

    /**
     * Handles results on the main thread; only code 0, sent for a msgcode of "0", finishes the
     * activity, so after a failure the user can edit and retry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(FeedBackActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(FeedBackActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(FeedBackActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getResourceId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // Read once when the views are set up; an empty string means no uid is stored.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
    }

    @Override
    public void initData() {
        mTitle.setText("意见反馈");
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedBackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
            }
        });
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=User.FeedBack";
                // Parameters are joined as plain text, e.g. uid 7 and content "ok" give
                // "&mid=7&content=ok".
                String params = "&mid=" + uid + "&content=" + content;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        message = obj.getString("msg");
                        if (obj.getString("msgcode").equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
}
