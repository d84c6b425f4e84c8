/*
 * Shows the service terms. initView finds eleven text views and calls getData, whose worker thread
 * fetches the service-items endpoint with a GET request, parses the reply into an Itemsforservice
 * and signals the main-thread handler. Code 0 copies each field of the returned Items into its
 * matching text view, 1 toasts the server's message, and 3 reports a network error for a null or
 * empty reply. The itemsforservice and message fields hand the parsed data from the worker thread
 * to the handler.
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
import com.jaldevo.paotui.model.Itemsforservice;
import com.jaldevo.paotui.utils.HttpUtils;

/**
 * 服务条款
 */
public class ItemsforserviceActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    /**
     * One text view per term; each is filled from the Items getter of the matching name.
     */
    private TextView tv_forbid_release, tv_forbid_release_one, tv_forbid_release_two, tv_forbid_release_thr,
            tv_support_value, tv_over_time, tv_kg_limit, tv_v_limit, tv_paotui_range, tv_price_rule, tv_break_duty;
    /**
     * Assigned on the worker thread before the handler is signalled, then read by the handler's
     * code 0 branch.
     */
    private Itemsforservice itemsforservice;
    private String message;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Code 0 expects the reply to have carried a data object; all eleven views are
                    // then set in one pass.
                    Itemsforservice.Items items = itemsforservice.getData();
                    tv_forbid_release.setText(items.getForbid_release());
                    tv_forbid_release_one.setText(items.getForbid_release_one());
                    tv_forbid_release_two.setText(items.getForbid_release_two());
                    tv_forbid_release_thr.setText(items.getForbid_release_thr());
                    tv_support_value.setText(items.getSupport_value());
                    tv_over_time.setText(items.getOver_time());
                    tv_kg_limit.setText(items.getKg_limit());
                    tv_v_limit.setText(items.getV_limit());
                    tv_paotui_range.setText(items.getPaotui_range());
                    tv_price_rule.setText(items.getPrice_rule());
                    tv_break_duty.setText(items.getBreak_duty());
                    break;
                case 1:
                    Toast.makeText(ItemsforserviceActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ItemsforserviceActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getResourceId() {
        return R.layout.activity_itemsforservice;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_forbid_release = (TextView) findViewById(R.id.tv_forbid_release);
        tv_forbid_release_one = (TextView) findViewById(R.id.tv_forbid_release_one);
        tv_forbid_release_two = (TextView) findViewById(R.id.tv_forbid_release_two);
        tv_forbid_release_thr = (TextView) findViewById(R.id.tv_forbid_release_thr);
        tv_support_value = (TextView) findViewById(R.id.tv_support_value);
        tv_over_time = (TextView) findViewById(R.id.tv_over_time);
        tv_kg_limit = (TextView) findViewById(R.id.tv_kg_limit);
        tv_v_limit = (TextView) findViewById(R.id.tv_v_limit);
        tv_paotui_range = (TextView) findViewById(R.id.tv_paotui_range);
        tv_price_rule = (TextView) findViewById(R.id.tv_price_rule);
        tv_break_duty = (TextView) findViewById(R.id.tv_break_duty);
        // getData is started only after every text view is found, since the handler writes to all
        // of them.
        getData();
    }

    @Override
    public void initData() {
        mTitle.setText("服务条款");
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
                String url = "http://api.example/PhalApi/Public/runner/?service=User.ServiceItems";
                // The request carries no uid, unlike the account and feedback screens.
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        itemsforservice = JSON.parseObject(result, Itemsforservice.class);
                        message = itemsforservice.getMsg();
                        // Putting the literal first means a null msgcode falls into the failure
                        // branch instead of throwing.
                        if ("0".equals(itemsforservice.getMsgcode())) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        // Any other parse error is only printed, leaving the text views unchanged.
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
}
