/*
 * Shows the profile screen: nickname, account number, balance and avatar, plus entries that lead
 * to other screens. The profile is fetched on a worker thread by getData using the uid stored in
 * shared preferences; it runs from initView and again from onResume whenever a uid is present, and
 * the handler fills the views on the main thread. Each entry checks the uid and opens the login
 * screen when it is empty. The lay_login header changes with state: the handler points it at the
 * profile editor, while onResume without a uid points it at login.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.Userinfor;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

/**
 * 个人中心
 */
public class PersonCenterActivity extends BaseCommonActivity implements View.OnClickListener {

    private ImageView mBack, head_image;
    private TextView mTitle, tv_nick_name, tv_account, tv_account_balance,
            tv_my_order, tv_instructions_for_use, tv_terms_of_service, tv_feedback,
            tv_about_our, tv_setting, tv_yaoqing;
    private LinearLayout lay_login, ll_account_balance, ll_recharge;
    /**
     * Last parsed profile, written on the worker thread and read by the handler and the invite
     * entry; null until the first fetch completes.
     */
    private Userinfor userinfor;
    private String message;
    private String uid;
    /**
     * Bound to the main thread. Only code 0 is handled; codes 1, 2 and 3 from getData arrive but
     * leave the views as they are.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    tv_nick_name.setText(userinfor.getData().getNickname());
                    tv_account.setVisibility(View.VISIBLE);
                    tv_account.setText("账号:"+userinfor.getData().getMobile());
                    // Kept in account_balance so the recharge entry can forward the same figure;
                    // it stays null until this runs.
                    account_balance = userinfor.getData().getMoney();
                    tv_account_balance.setText(account_balance);
                    // The balance is also cached in shared preferences under the key "balance".
                    SharedPreferencesUtils.saveString(PersonCenterActivity.this, "balance", userinfor.getData().getMoney());
                    // Declared final so the click listener below can capture it.
                    final String url = userinfor.getData().getFace();
                    // The face value is a relative path joined to the server root before Glide
                    // loads it; a null or empty path shows the bundled default head image.
                    if (url != null && !url.equals("")) {
                        Glide.with(getApplicationContext()).load("http://server.example/" + userinfor.getData().getFace()).dontAnimate().into(head_image);
                    } else {
                        head_image.setImageResource(R.mipmap.head_image);
                    }
                    // Replaces the listener set in initView, so once the profile is loaded a tap
                    // on the header opens the editor with the current avatar path, nickname,
                    // balance and mobile.
                    lay_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(PersonCenterActivity.this, PersonalInformationActivity.class);
                            intent.putExtra("imageUrl", url);
                            intent.putExtra("nick_name", userinfor.getData().getNickname());
                            intent.putExtra("balance", userinfor.getData().getMoney());
                            intent.putExtra("mobile", userinfor.getData().getMobile());
                            startActivity(intent);
                            overridePendingTransition(R.anim.translatein, R.anim.translateout);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Balance text from the last successful fetch, forwarded to the recharge screen.
     */
    private String account_balance;

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        head_image = (ImageView) findViewById(R.id.head_image);
        mTitle = (TextView) findViewById(R.id.tv_title);
        lay_login = (LinearLayout) findViewById(R.id.lay_login);
        ll_account_balance = (LinearLayout) findViewById(R.id.ll_account_balance);
        ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
        tv_my_order = (TextView) findViewById(R.id.tv_my_order);
        tv_instructions_for_use = (TextView) findViewById(R.id.tv_instructions_for_use);
        tv_terms_of_service = (TextView) findViewById(R.id.tv_terms_of_service);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_about_our = (TextView) findViewById(R.id.tv_about_our);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_yaoqing = (TextView) findViewById(R.id.tv_yaoqing);

        lay_login.setOnClickListener(this);
        ll_account_balance.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        tv_my_order.setOnClickListener(this);
        tv_instructions_for_use.setOnClickListener(this);
        tv_terms_of_service.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_about_our.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_yaoqing.setOnClickListener(this);
        // Read before getData so the first request carries it; onResume reads it again later.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        getData();
    }

    @Override
    public void initData() {
        mTitle.setText("个人中心");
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

    @Override
    public int getResourceId() {
        return R.layout.activity_person_center;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // This case does nothing; the header's behavior comes from the listeners installed in
            // handleMessage and onResume, which replace this one.
            case R.id.lay_login:
                if (!uid.equals("") && uid == null) {
                }

                break;
            // Each entry below follows the same rule: a non-empty uid opens the target screen, an
            // empty one opens login, both with the same slide animation.
            case R.id.ll_account_balance:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, AccountDetailsActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.ll_recharge:
                if (!uid.equals("") && uid != null) {
                    intent = new Intent(this, RechargeActivity.class);
                    // If the profile has not arrived yet, account_balance is still null and the
                    // recharge screen receives a null extra.
                    intent.putExtra("balance", account_balance);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.tv_my_order:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, MyOrderActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.tv_instructions_for_use:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, InstructionForUseActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;

            case R.id.tv_terms_of_service:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, ItemsforserviceActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;

            case R.id.tv_feedback:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, FeedBackActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;

            case R.id.tv_about_our:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, AboutOurActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.tv_yaoqing:
                if (!uid.equals("") && uid != null) {
                    intent = new Intent(this, YaoQingActivity.class);
                    // Falls back to an empty string when the profile has not loaded, so the invite
                    // screen can still open before the first fetch completes.
                    intent.putExtra("qrcode", userinfor == null || userinfor.getData() == null ? "" : userinfor.getData().getQrcode_img_referuser());
                    startActivity(intent);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.tv_setting:
                if (!uid.equals("") && uid != null) {
                    startActivity(new Intent(this, SettingActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the uid here picks up a login or logout made on another screen, so each
        // return to this screen either refreshes the profile or resets the header.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        if (!uid.equals("") && uid != null) {
            getData();
        } else {
            // Logged-out state: placeholder name, hidden account line, default avatar and zero
            // balance, with the header leading to login.
            tv_nick_name.setText("未登录");
            tv_account.setVisibility(View.GONE);
            head_image.setImageResource(R.mipmap.head_image);
            tv_account_balance.setText("0.00");
            lay_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonCenterActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
            });
        }
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = "http://server.example/PhalApi/Public/runner/?service=User.UserCenterInfo";
                // Unlike the notification fetch, this request is a POST with mid sent in the body.
                String params = "&mid=" + uid;

                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {

                        userinfor = JSON.parseObject(result, Userinfor.class);

                        String status = userinfor.getMsgcode();
                        message = userinfor.getMsg();
                        // msgcode 0 is success; 1 and 2 are forwarded as their own codes and any
                        // other value sends nothing. A parse error or null msgcode is only
                        // printed, so the screen keeps its old contents.
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Code 3 marks a null or empty reply.
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so a late reply from the worker thread cannot update views after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
