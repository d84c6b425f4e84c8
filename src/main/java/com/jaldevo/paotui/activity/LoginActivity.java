/*
 * Signs a user in by phone number and password. Tapping login checks the inputs in order (empty
 * phone, phone rejected by StringUtils, empty password) and stops at the first failure with a
 * toast. Otherwise a worker thread posts them to the login service; on msgcode "0" it takes
 * data.id as the uid, and the handler saves it under the "uid" key that the other screens read,
 * then closes. The register link opens the phone registration screen.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.jaldevo.paotui.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    private EditText et_input_phone;
    private EditText et_input_password;
    private TextView tv_login;
    private TextView tv_register;
    private String phoneNum;
    private String password;
    /**
     * Set by the worker thread only on success and persisted by the handler; the account, feedback
     * and settings screens use the same stored key.
     */
    private String uid;
    private String message;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The uid is saved on the main thread before finish, so screens opened
                    // afterwards read the new login.
                    SharedPreferencesUtils.saveString(LoginActivity.this, "uid", uid);
                    Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(LoginActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        et_input_phone = (EditText) findViewById(R.id.et_input_phone);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    public void initData() {
        mTitle.setText("登录");
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = et_input_phone.getText().toString().trim();
                password = et_input_password.getText().toString().trim();
                // The order gives exactly one message per tap, e.g. an empty phone reports 手机号不能为空
                // even if the password is also empty.
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(LoginActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PhoneRegisterActivity.class));
                // Uses the same slide-in and slide-out animation pair as the other screens'
                // navigation.
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
            }
        });
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=User.UserLogin";
                // Only the password is URI-encoded, so characters such as & or = in it cannot
                // split the parameter string; the phone has already passed the number check.
                String params = "&mobile=" + phoneNum + "&password=" + Uri.encode(password);
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        message = obj.getString("msg");
                        if (obj.getString("msgcode").equals("0")) {
                            // A success reply must include a data object with an id; otherwise
                            // JSONException is thrown and caught below, and no toast appears.
                            uid = obj.getJSONObject("data").getString("id");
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
