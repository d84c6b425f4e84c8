/*
 * Lets the signed-in user move their account to a new phone number, which needs a verification
 * code for both the old number and the new one. Each code button validates its own number and asks
 * HttpUtil.getCode to send a code under the "userUpdateMob" scene. The submit button checks both
 * numbers and both codes, then getData posts them on a worker thread. The reply's msg is stored in
 * message and a result code is sent to handler on the main thread, which shows a toast and closes
 * the screen on success.
 */
package com.jaldevo.paotui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.BaseJson;
import com.jaldevo.paotui.model.CodeBean;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;

import net.elrolin.okhttp3.MyResultCallback;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    /**
     * et_phonenum and et_code hold the current number and the code sent to it; et_new_phonenum and
     * et_code1 hold the new number and its code.
     */
    private EditText et_phonenum, et_code, et_new_phonenum, et_code1;
    private TextView obtain_code, obtain_code1, tv_submit;
    private String old_phoneNum, new_phoneNum;
    private String uid;
    private String code;
    private String code1;
    /**
     * Written by the worker thread in getData and read by handler on the main thread once the
     * matching what code arrives.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        // The saved user id, or "" when none is stored; it is sent as mid.
        uid = SharedPreferencesUtils.getString(ModifyPhoneActivity.this, "uid","");
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are captured into fields here so the worker thread in getData posts
                // exactly what was validated; the numbers are trimmed, the codes are not.
                old_phoneNum = et_phonenum.getText().toString().trim();
                code = et_code.getText().toString();
                new_phoneNum = et_new_phonenum.getText().toString().trim();
                code1 = et_code1.getText().toString();
                // Checks go old number, its code, new number, its code, stopping at the first
                // failure; e.g. a valid old number and code with an empty new number shows only
                // the new-number-empty toast and sends nothing.
                if(TextUtils.isEmpty(old_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(old_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }else if(code==null||code.equals("")){
                    Toast.makeText(ModifyPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(new_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "新手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(new_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "新手机号输入有误", Toast.LENGTH_SHORT).show();
                }else if(code1==null||code1.equals("")){
                    Toast.makeText(ModifyPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    getData();
                }
            }
        });
        obtain_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_phoneNum = et_phonenum.getText().toString().trim();
                if(TextUtils.isEmpty(old_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(old_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }else{
                    // Requests a code for the current number; the "1" tag marks the old number,
                    // and "2" below marks the new one.
                    getCode("1",old_phoneNum);
                }
            }
        });
        obtain_code1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates only the new number, so its code can be requested before the old
                // number's fields are filled.
                new_phoneNum = et_new_phonenum.getText().toString().trim();
                if(TextUtils.isEmpty(new_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "新手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(new_phoneNum)){
                    Toast.makeText(ModifyPhoneActivity.this, "新手机号输入有误", Toast.LENGTH_SHORT).show();
                }else{
                    getCode("2",new_phoneNum);
                }
            }
        });
    }

    /** 获取验证码 */
    public void getCode(final String type, String user_mobile) {
        // Both code requests use the same "userUpdateMob" scene and differ only in the phone
        // number sent; the server's msg is toasted whatever msgcode is.
        HttpUtil.getCode(user_mobile, "userUpdateMob", new MyResultCallback<BaseJson<CodeBean>>() {
            @Override
            public void onResponse(BaseJson<CodeBean> response) {
                super.onResponse(response);
                if (response.getMsgcode()==0){
                    Toast.makeText(ModifyPhoneActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ModifyPhoneActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://errand.example/PhalApi/Public/runner/?service=User.UpdateMobile";
                // Note the pairing: code1, the new number's code, goes out as phoneCode and code,
                // the old number's code, as oldPhoneCode. Both codes pass through Uri.encode; the
                // numbers are sent as entered after passing isPhoneNumberValid.
                String params = "&mid="+ uid +"&mobile="+ old_phoneNum +"&newMobile="+new_phoneNum+"&phoneCode="+Uri.encode(code1)+"&oldPhoneCode="+Uri.encode(code);
                // doPost blocks until the server replies, so it runs on this worker thread instead
                // of the UI thread.
                String result = HttpUtils.doPost(url, params);
                // A null or empty reply becomes what 3, the fixed network-error toast.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // msgcode values "0", "1" and "2" map to the same what codes; a
                        // JSONException maps to 3, and any other msgcode value posts nothing.
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        }else if (status.equals("2")){
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }


    /**
     * Created on the main thread during construction, so handleMessage runs there; what 0 toasts
     * and finishes, 1 and 2 toast the server msg, 3 shows the network-error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(ModifyPhoneActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(ModifyPhoneActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(ModifyPhoneActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ModifyPhoneActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        mTitle.setText("修改手机号");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_phonenum.setFocusable(true);
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setFocusable(true);
        et_new_phonenum = (EditText) findViewById(R.id.et_new_phonenum);
        et_new_phonenum.setFocusable(true);
        et_code1 = (EditText) findViewById(R.id.et_code1);
        et_code1.setFocusable(true);
        obtain_code = (TextView) findViewById(R.id.obtain_code);
        obtain_code1 = (TextView) findViewById(R.id.obtain_code1);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

}
