/*
 * Shows the invite screen: Glide loads the QR code image at the path passed in the "qrcode" Intent
 * extra, and the back icon closes the screen.
 */
package com.jaldevo.paotui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaldevo.paotui.R;

public class YaoQingActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_title;
    private ImageView iv_erweima;
    private ImageView mBack;
    private String qrcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_qing);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mBack = (ImageView) findViewById(R.id.back);
        iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
        tv_title.setText("邀请有奖");
        qrcode = getIntent().getStringExtra("qrcode");
        mBack.setOnClickListener(this);
        // With an empty or missing path, no image request is made.
        if (!TextUtils.isEmpty(qrcode)) {
            Glide.with(this).load("http://api.example"+qrcode).into(iv_erweima);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered with this listener, so R.id.back is the only case
        // handled.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
