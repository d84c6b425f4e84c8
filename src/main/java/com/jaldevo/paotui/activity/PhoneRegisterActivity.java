/*
 * Registers a user by phone number: the register and get-code buttons read and trim the three
 * input fields, run checks in order, and show a toast for the first one that fails. The get-code
 * path checks only the phone, asks the server for an SMS code through HttpUtil.getCode, and toasts
 * the server's msg from the callback. The register path shows a progress overlay and posts the
 * form on a worker thread. That thread stores the server's msg in the message field and signals
 * the handler with a result code; the handler, on the main thread, hides the overlay, shows a
 * toast and closes the page on success.
 */
package com.jaldevo.paotui.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.BaseJson;
import com.jaldevo.paotui.model.CodeBean;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.StringUtils;

import net.elrolin.okhttp3.MyResultCallback;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码注册
 */

//手机注册页面
public class PhoneRegisterActivity extends BaseCommonActivity {

    private ImageView mBack;             //  返回
    private TextView mTitle;            //   标题
    private TextView tv_register;       //   注册
    private TextView tv_obtain_code;    // 获取验证码
    private EditText et_input_phone;    // 输入手机号
    private EditText et_input_code;     // 输入验证码
    private EditText et_input_password; // 输入密码
    /**
     * phoneNum, code and password are overwritten on every click of either button, even when
     * validation fails; the worker thread in getData reads them when it runs.
     */
    private String phoneNum = null;     // 将手机号转化为字符串   初始化默认值null
    private String code = null;
    private String password = null;
    /**
     * Set by the worker thread just before it sends message 0, 1 or 2, and read by the handler to
     * build the toast.
     */
    private String message = null;//注册接口返回的提示
    /**
     * Progress overlay: getData makes it visible and the handler hides it on every message.
     */
    private LinearLayout ll_progressbar;

    /**
     * Binds the widget fields; the listeners and initData dereference them, so this must run
     * before those hooks.
     */
    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_obtain_code = (TextView) findViewById(R.id.tv_obtain_code);
        et_input_phone = (EditText) findViewById(R.id.et_input_phone);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressBar);
    }

    @Override
    public void initData() {
        mTitle.setText("注册");
    }

    @Override
    public void initEvent() {
        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 注册
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入的手机号
                phoneNum = et_input_phone.getText().toString().trim();
                //验证码
                code = et_input_code.getText().toString().trim();
                //输入的密码
                password = et_input_password.getText().toString().trim();

                // Checks run in this order and only the first failure is shown; for example, an
                // empty phone plus an empty code shows only 手机号不能为空. The server is contacted only
                // when all four checks pass.
                if (TextUtils.isEmpty(phoneNum)) {  // 验证手机号不能为空
                    Toast.makeText(PhoneRegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) { // 验证手机号格式是否正确  StringUtils.java转换类下的方法
                    Toast.makeText(PhoneRegisterActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {    // 验证验证码不能为空
                    Toast.makeText(PhoneRegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) { // 验证密码不能为空
                    Toast.makeText(PhoneRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {   // 合法操作 ---提交服务器
                    getData();
                }
            }
        });
        //获取验证码
        tv_obtain_code.setOnClickListener(new View.OnClickListener() {
            // Only the phone is validated here; the code and password fields are read but not
            // checked.
            @Override
            public void onClick(View v) {
                //输入的手机号
                phoneNum = et_input_phone.getText().toString().trim();
                //验证码
                code = et_input_code.getText().toString().trim();
                //输入的密码
                password = et_input_password.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNum)) {  // 验证手机号不能为空
                    Toast.makeText(PhoneRegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) { // 验证手机号格式是否正确  StringUtils.java转换类下的方法
                    Toast.makeText(PhoneRegisterActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else {
                    getCode(phoneNum);
                }
            }
        });

    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    public void getCode(String phone) {
        // The literal userRegister is passed with the phone to HttpUtil.getCode; both branches
        // toast the server's msg, so msgcode 0 and non-zero differ only in the branch taken.
        HttpUtil.getCode(phone, "userRegister", new MyResultCallback<BaseJson<CodeBean>>() {

            @Override
            public void onResponse(BaseJson<CodeBean> response) {
                super.onResponse(response);
                if (response.getMsgcode() == 0) {
                    Toast.makeText(PhoneRegisterActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PhoneRegisterActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();

                }
            }

            // On failure only the superclass handling runs, so no toast appears from this page.
            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });
    }


    /**
     * Created on the main thread in a field initializer, so the no-argument constructor ties it to
     * the main Looper and the worker in getData can update views through it. What codes: 0 server
     * success, 1 and 2 server failure with its msg, 3 empty response or unparsable JSON.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden before the switch so that every outcome, including an unknown what value,
            // removes the overlay that getData showed.
            ll_progressbar.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Success: shows the server text and closes the registration page.
                    Toast.makeText(PhoneRegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    PhoneRegisterActivity.this.finish();
                    break;
                case 1:
                    Toast.makeText(PhoneRegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(PhoneRegisterActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Uses fixed text because no server msg was read on this path.
                    Toast.makeText(PhoneRegisterActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs the blocking POST off the main thread and reports back only through handler.
     */
    private void getData() {
        //显示圆形进度条
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=User.UserRegister";   // Post接口地址
                // Password and code are percent-encoded with Uri.encode, while the phone is
                // appended as typed after trim. For example, a password a&b becomes a%26b, so it
                // cannot split into an extra parameter.
                String params = "&mobile=" + phoneNum + "&password=" + Uri.encode(password) + "&phoneCode=" + Uri.encode(code);// 参数
                String result = HttpUtils.doPost(url, params);    // 调用post方法

                if (result != null && !result.equals("")) {  //  有返回值
                    try {

                        JSONObject obj = new JSONObject(result);

                        // getString throws JSONException if msgcode or msg is missing, which leads
                        // to message 3. It also turns a numeric msgcode 0 into the string "0", so
                        // the comparisons below still match.
                        String status = obj.getString("msgcode"); // 获取msgcode状态码

                        message = obj.getString("msg");  // 获取返回的信息

                        // Any status other than 0, 1 or 2 is reported as code 1; for example,
                        // msgcode 5 shows its msg without closing the page.
                        if (status.equals("0")) {  // 操作成功
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) { // 操作失败
                            handler.sendEmptyMessage(1);
                        } else if (status.equals("2")) { // 操作失败
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                } else {    //  无返回值  无法连接  网络异常
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }


    @Override
    public int getResourceId() {
        return R.layout.activity_phone_register;
    }
}
