/*
 * Static usage-instructions screen: it supplies its layout id, looks up the back button and title,
 * sets the title text, and closes itself when back is tapped.
 */
package com.jaldevo.paotui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.paotui.R;

/**
 * 使用说明
 */
public class InstructionForUseActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;

    @Override
    public int getResourceId() {
        return R.layout.activity_instruction_for_use;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        mTitle.setText("使用说明");
    }

    @Override
    public void initEvent() {
        // Tapping back only finishes the activity, returning to whichever screen launched it.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
