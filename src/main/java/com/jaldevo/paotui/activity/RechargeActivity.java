/*
 * Tops up the user's account balance. The user picks a preset of 100, 500 or 1000 or types an
 * amount, and chooses Alipay or WeChat Pay through two mutually exclusive checkboxes. The recharge
 * button creates a random order number and starts the chosen payment. After success, arriving as
 * Alipay's result on the Handler (what 6) or as a "chongzhi" EventBus event, getData computes the
 * credited total including a bonus and posts it to the server on a worker thread. The server reply
 * appears as a toast, and a success closes the screen; money, tag and type carry the selection
 * between these steps.
 */
package com.jaldevo.paotui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.paotui.R;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SPUitl;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.MD5;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {
   private ImageView mBack;
    private TextView mTitle;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_four;
    private EditText et_three;
    private TextView tv_banlance;
    private TextView tv_text;
    private Button btn_recharge;
    private String money="";
    private String type="";
    private String message;
    private String uid;
    private String order_num;

    CheckBox ck_alipay;
    CheckBox ck_weixin;
    /**
     * Selected option: 1, 2 and 4 are the presets for 100, 500 and 1000, and 3 is the typed
     * amount. getData maps this value to the credited total.
     */
    private int tag=1;
    /**
     * The WeChat amount: money multiplied by 100 and truncated to an int.
     */
    private int fee=0;   //总价
    /**
     * The amount posted to the server: the paid amount plus its bonus.
     */
    private int totalmoney=0;
    /**
     * Runs on the main thread. what 0 to 2 come from getData's post, and 6 carries the Alipay
     * result string in obj. For the empty messages, the cast on the first line yields null.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result=(String)msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(RechargeActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    RechargeActivity.this.finish();
                    break;
                case 1:
                    Toast.makeText(RechargeActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(RechargeActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // The result prefix decides the case: 9000 counts as paid and credits the
                    // account through getData, 6001 counts as cancelled and leaves the screen
                    // open, and anything else closes the screen.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(RechargeActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                        getData();
                    }else if(result.startsWith("resultStatus={6001}")){
                        Toast.makeText(RechargeActivity.this,"支付取消",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RechargeActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                        RechargeActivity.this.finish();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        // Registering lets onEventMainThread receive String events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();

    }

    private void initEvent() {
        // Checking one payment box unchecks the other, so at most one is checked. Unchecking
        // leaves the other box alone, so both can be off, and then the recharge button starts no
        // payment.
        ck_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_alipay.isChecked()) {
                    ck_weixin.setChecked(false);
                }
            }
        }) ;
        ck_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_weixin.isChecked()){
                    ck_alipay.setChecked(false);
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.this.finish();
            }
        });
        // Each preset highlights itself, resets the other options, clears the typed amount and
        // fixes money and tag.
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改第一个按钮样式
                tv_one.setBackgroundResource(R.drawable.shape_kaituan1);
                tv_one.setTextColor(0xff161616);
                //设置第二个样式
                tv_two.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_two.setTextColor(0xff4b4b4b);
                //设置第三个样式
                et_three.setBackgroundResource(R.drawable.shape_kaituan2);
                et_three.setTextColor(0xff4b4b4b);
                //设置第四个样式
                tv_four.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_four.setTextColor(0xff4b4b4b);
                //清空第三个编辑框
                et_three.setText("");
                money = "100";
                tag = 1;


            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改第一个按钮样式
                tv_one.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_one.setTextColor(0xff4b4b4b);
                //设置第二个样式
                tv_two.setBackgroundResource(R.drawable.shape_kaituan1);
                tv_two.setTextColor(0xff161616);
                //设置第三个样式
                et_three.setBackgroundResource(R.drawable.shape_kaituan2);
                et_three.setTextColor(0xff4b4b4b);
                //设置第四个样式
                tv_four.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_four.setTextColor(0xff4b4b4b);
                //清空第三个编辑框
                et_three.setText("");
                money = "500";
                tag = 2;
            }
        });
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改第一个按钮样式
                tv_one.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_one.setTextColor(0xff4b4b4b);
                //设置第二个样式
                tv_two.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_two.setTextColor(0xff4b4b4b);
                //设置第三个样式
                et_three.setBackgroundResource(R.drawable.shape_kaituan2);
                et_three.setTextColor(0xff4b4b4b);
                //设置第四个样式
                tv_four.setBackgroundResource(R.drawable.shape_kaituan1);
                tv_four.setTextColor(0xff161616);
                //清空第三个编辑框
                et_three.setText("");
                money = "1000";
                tag = 4;
            }
        });
        // Tapping the input box only highlights it and sets tag to 3. money is read from the box
        // later, when recharge is pressed.
        et_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改第一个按钮样式
                tv_one.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_one.setTextColor(0xff4b4b4b);
                //设置第二个样式
                tv_two.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_two.setTextColor(0xff4b4b4b);
                //设置第三个样式
                et_three.setBackgroundResource(R.drawable.shape_kaituan1);
                et_three.setTextColor(0xff161616);
                //设置第四个样式
                tv_four.setBackgroundResource(R.drawable.shape_kaituan2);
                tv_four.setTextColor(0xff4b4b4b);
                tag = 3;
            }
        });
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new order number is generated on every press, before the amount is validated.
                order_num =genOutTradNo();
                // Any text in the box overrides a preset: tag 1 with "50" typed pays 50 and
                // switches tag to 3. An empty box after choosing it stops here with a prompt.
                if (tag==3 || et_three.getText().length() > 0){
                    tag = 3;
                    money = et_three.getText().toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
               if (ck_alipay.isChecked()) {
                   type = "alipay";
                    alipay();
                }
                if (ck_weixin.isChecked()){
                    type = "wxpay";
                    wechat();
                }
            }
        });
    }

    /**
     * 生成商户订单号
     */
    private String genOutTradNo() {
        // The MD5 digest of a random UUID's bytes, so each call yields a fresh order number.
        return MD5.getMessageDigest(UUID.randomUUID().toString().getBytes());
    }

    private void alipay() {
        //---------------------------------支付宝支付------------------------------------//
        AlipayBean alipayBean = new AlipayBean(order_num,"跑腿-订单号-"+order_num,"账户充值",money);
        AliPayUtil.pay(this,alipayBean,handler);
    }
    private void wechat() {
        //---------------------------------微信支付------------------------------------//
        BigDecimal totalFeeBig = new BigDecimal(money);
        fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();
        WXPay wxPay = new WXPay(this, order_num,fee);
        wxPay.pay();
        // Stores "chongzhi" as "true" through SPUitl after the WeChat payment has been started.
        SPUitl.getInstance().setParam("chongzhi","true");
    }
    /**
     * EventBus calls this on the main thread for each String posted to the default bus. Only the
     * label "chongzhi" triggers the credit.
     */
    public void onEventMainThread(String label) {
        if ("chongzhi".equals(label)){
            getData();
        }

    }

    /**
     * Bonus tiers: the presets credit 105, 550 and 1120. A typed amount under 100 gets no bonus,
     * 100–499 gets 5, 500–999 gets 50 and 1000 or more gets 120, so 300 credits 305. The typed
     * amount must be a whole number for Integer.parseInt to accept it.
     */
    public void getData() {
        if (tag == 1){
            totalmoney = 105;
        }else if (tag == 2){
            totalmoney = 550;
        }else if (tag == 4){
            totalmoney = 1120;
        }else if (tag == 3){
            int money1 = Integer.parseInt(money);
            if (money1 <100) {
                totalmoney = money1;
            }else if (money1>=100 && money1<500){
                totalmoney = money1+5;
            }else if (money1>=500 && money1<1000){
                totalmoney = money1+50;
            }else if (money1>=1000){
                totalmoney = money1+120;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url= "http://api.example/PhalApi/Public/runner/?service=User.Recharge";
                // The server receives totalmoney, which includes the bonus, and the type chosen
                // when the button was pressed.
                String params="&mid="+uid+"&money="+totalmoney+"&payType="+type;

                String result= HttpUtils.doPost(url,params);
                // A null or empty reply sends what 2. A JSON error or a msgcode other than "0" or
                // "1" sends nothing.
                if (result!=null&&!result.equals("")){
                    try {
                        JSONObject obj=new JSONObject(result);
                        String status=obj.getString("msgcode");
                        message=obj.getString("msg");
                        if (status.equals("0")){
                            handler.sendEmptyMessage(0);
                        }else if (status.equals("1")){
                            handler.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initData() {
        mTitle.setText("充值");
        tv_banlance.setText("¥" + getIntent().getStringExtra("balance"));
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        et_three = (EditText) findViewById(R.id.et_three);
        tv_banlance = (TextView) findViewById(R.id.tv_banlance);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_text = (TextView) findViewById(R.id.tv_text);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        ck_alipay = (CheckBox) findViewById(R.id.ck_alipay);
        ck_weixin = (CheckBox) findViewById(R.id.ck_weixin);
        // The screen opens with the 100 preset highlighted and Alipay checked, matching tag's
        // initial value of 1. type is replaced with "alipay" or "wxpay" when recharge is pressed.
        tv_one.setBackgroundResource(R.drawable.shape_kaituan1);
        tv_one.setTextColor(0xff161616);
        money ="100";
        ck_alipay.setChecked(true);
        type = "zhifubao";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
