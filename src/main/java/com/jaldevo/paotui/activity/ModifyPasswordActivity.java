/*
 * Lets the signed-in user change their password after confirming a verification code sent to a
 * phone number. onCreate reads the stored "uid", binds the views and wires two buttons. The code
 * button validates the phone and asks HttpUtil.getCode to send a code under the "userUpdatePwd"
 * scene. The submit button validates all four fields and calls getData, which posts the form on a
 * worker thread, stores the server's msg in message and signals a result code to handler on the
 * main thread, which shows the toast and closes the screen on success.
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

public class ModifyPasswordActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private EditText et_phonenum, et_code, et_new_psw, et_old_psw;
    private TextView obtain_code, tv_submit;
    String  getCode = "";
    private String phoneNum = "";
    private String uid = "";
    private String code = "";
    private String password = "";
    /**
     * Shared between threads: the worker in getData writes the server's msg here before posting a
     * what code, and handler reads it when that code arrives, so the toast shows the msg of the
     * latest submission.
     */
    private String message="";
    private String old_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // The saved user id, or "" when none is stored; it is sent as the mid parameter of the
        // update request.
        uid = SharedPreferencesUtils.getString(ModifyPasswordActivity.this, "uid","");
        // initView has to run first because initData and initEvent dereference the view fields it
        // assigns.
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
                // The inputs are copied into fields at click time so the worker thread in getData
                // reads these values; only the phone number is trimmed, so a code or password
                // keeps any spaces the user typed.
                phoneNum = et_phonenum.getText().toString().trim();
                code = et_code.getText().toString();
                old_password = et_old_psw.getText().toString();
                password = et_new_psw.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast appears,
                // and getData runs only when every field passes; e.g. a valid phone with an empty
                // code shows the empty-code toast and sends nothing.
                if(TextUtils.isEmpty(phoneNum)){
                    Toast.makeText(ModifyPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(phoneNum)){
                    Toast.makeText(ModifyPasswordActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }else if(code.equals("")){
                    Toast.makeText(ModifyPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(old_password)){
                    Toast.makeText(ModifyPasswordActivity.this, "原密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(password)){
                    Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    getData();
                }
            }
        });
        obtain_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone field is checked here, so a code can be requested before the
                // other fields are filled in.
                phoneNum = et_phonenum.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNum)){
                    Toast.makeText(ModifyPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.isPhoneNumberValid(phoneNum)){
                    Toast.makeText(ModifyPasswordActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }else{
                    getCode(phoneNum);
                }
            }
        });
    }


    /** 获取验证码 */
    public void getCode(String user_mobile) {
        // Whatever msgcode comes back, the server's msg is toasted to the user; onError only
        // delegates to the superclass.
        HttpUtil.getCode(user_mobile, "userUpdatePwd", new MyResultCallback<BaseJson<CodeBean>>() {
            @Override
            public void onResponse(BaseJson<CodeBean> response) {
                super.onResponse(response);
                if (response.getMsgcode()==0){
                    Toast.makeText(ModifyPasswordActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ModifyPasswordActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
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
                String url = "http://errand.example/PhalApi/Public/runner/?service=User.UpdatePwd";
                // Each pair starts with "&" because the url already carries a query string; the
                // code and both passwords pass through Uri.encode so characters such as "&" or "+"
                // cannot split or alter the form fields.
                String params = "&mid="+ uid +"&mobile="+ phoneNum +"&phoneCode="+ Uri.encode(code) +"&password="+Uri.encode(old_password)+"&newPassword="+Uri.encode(password);
                // doPost blocks until the server answers, which is why this runs on a new Thread
                // rather than the UI thread.
                String result = HttpUtils.doPost(url, params);
                // A null or empty reply is reported as what 3, the fixed network-error toast.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // msgcode is read as a string and compared with "0", "1" and "2"; a
                        // missing key or malformed body throws JSONException and maps to what 3,
                        // while any other msgcode value posts no message and no toast appears.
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
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; what 0 toasts and closes the screen, what 1 and 2 only toast the server
     * msg, and what 3 shows the network-error text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(ModifyPasswordActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    // Only success leaves the screen; on the other codes the form stays open so
                    // the user can correct the input.
                    finish();
                    break;
                case 1:
                    Toast.makeText(ModifyPasswordActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(ModifyPasswordActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ModifyPasswordActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        mTitle.setText("修改密码");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        et_phonenum = (EditText) findViewById(R.id.et_phonenum);
        et_phonenum.setFocusable(true);
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.setFocusable(true);
        et_new_psw = (EditText) findViewById(R.id.et_new_password);
        et_new_psw.setFocusable(true);
        et_old_psw = (EditText) findViewById(R.id.et_old_password);
        et_old_psw.setFocusable(true);
        obtain_code = (TextView) findViewById(R.id.obtain_code);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }


}
