/*
 * Settings screen whose four clickable views share one onClick: back closes it, two entries open
 * the password and phone change screens with the shared slide animation, and logout clears the
 * stored uid before closing.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.paotui.R;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

/**
 * 设置
 */
public class SettingActivity extends BaseCommonActivity implements View.OnClickListener {

    private ImageView mBack;
    /**
     * Listeners are attached to these in initEvent and dispatched by view id in onClick.
     */
    private TextView mTitle, tv_modify_password, tv_modify_phone, tv_logout;

    @Override
    public int getResourceId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_modify_password = (TextView) findViewById(R.id.tv_modify_password);
        tv_modify_phone = (TextView) findViewById(R.id.tv_modify_phone);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
    }

    @Override
    public void initData() {
        mTitle.setText("设置");
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(this);
        tv_modify_password.setOnClickListener(this);
        tv_modify_phone.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_modify_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_modify_phone:
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_logout:
                // Logout writes an empty uid rather than removing the key; readers with an empty
                // default see the same value as before any login, e.g. the account screen then
                // sends "&mid=" with nothing after it.
                SharedPreferencesUtils.saveString(this, "uid", "");
                finish();
                break;
        }
    }
}
