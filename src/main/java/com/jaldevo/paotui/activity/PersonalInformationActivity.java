/*
 * Lets the user edit the nickname and avatar. The caller passes the avatar path, nickname, balance
 * and mobile as extras, which initData shows; a tap on the avatar opens the image picker, and
 * onActivityResult decodes the chosen picture at reduced size, shows it and keeps it as Base64
 * JPEG text in img. The save button checks the nickname, then getData posts uid, nickname and img
 * on a worker thread and the handler reports the reply, closing the screen on success.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.util.ProviderUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private CircleImageView iv_head_image;
    private TextView tv_banlance, tv_mobile;
    private EditText et_nick_name;
    private Button btn_conservation;
    private String imageUrl;
    String uid;
    /**
     * Starts empty, but initData overwrites it from the intent and the save button overwrites it
     * again from the edit box.
     */
    private String nickname = "";
    private String balance = "";
    private String mobile = "";
    /**
     * Base64 JPEG text of the picked avatar; empty until an image is picked.
     */
    String img ="";
    private static final int IMAGE_PICKER = 1;
    String  message;
    /**
     * Runs on the main thread: code 0 shows the server message and closes the screen, 1 shows the
     * message and stays, 2 covers an empty reply or unparsable JSON.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(PersonalInformationActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(PersonalInformationActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(PersonalInformationActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        imageUrl = getIntent().getStringExtra("imageUrl");
        uid = SharedPreferencesUtils.getString(this, "uid", "");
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
        iv_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PersonalInformationActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
            }
        });

        btn_conservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so spaces alone count as empty; a single character such as "a" is
                // refused, while "ab" goes through.
                nickname = et_nick_name.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)){
                    Toast.makeText(PersonalInformationActivity.this,"昵称不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }else if (nickname.length() < 2){
                    Toast.makeText(PersonalInformationActivity.this,"输入的字符少于2位",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    getData();
                }

            }
        });
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = "http://server.example/PhalApi/Public/runner/?service=User.SaveUserInfo";
                // Both user-supplied values are URL-encoded; the Base64 text contains '+', '/',
                // '=' and, with Base64.DEFAULT, line breaks, which would otherwise be altered in
                // the form body (for example '+' becomes %2B).
                String params = "&mid="+uid+"&nickname="+encodeParam(nickname)+"&avatar="+encodeParam(img);

                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        // getString throws if msgcode or msg is absent, which lands in the catch
                        // and reports code 2.
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        // A msgcode other than 0 or 1 sends no message, so the screen shows
                        // nothing.
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();
    }

    /**
     * UTF-8 support is required on every Java platform, so the checked exception is rethrown
     * unchecked rather than handled.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compresses at JPEG quality 100 and encodes the bytes with Base64.DEFAULT, whose output is
     * split into lines.
     */
    private String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> images;
        // 1004: result code of the image picker when items were chosen
        if (resultCode == 1004) {
            // Only the picker request is accepted; the list extra holds the chosen items and the
            // first one is used.
            if (data != null && requestCode == IMAGE_PICKER) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                File takeImageFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
                FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), takeImageFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass with inJustDecodeBounds reads only the image size, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(images.get(0).path, options);
                // Integer division by 480 sets the downscale factor: a 1920x1080 photo gives 4,
                // about 480x270; a picture under 480 on its longer side gives 0, which the decoder
                // treats as 1, i.e. full size.
                options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 480;
                options.inJustDecodeBounds = false;
                // The second pass decodes the pixels at the chosen scale; the same bitmap feeds
                // the preview and the upload text.
                Bitmap bitmap = BitmapFactory.decodeFile(images.get(0).path, options);

                iv_head_image.setImageBitmap(bitmap);
                img = getStringImage(bitmap);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void initData() {
        mTitle.setText("个人信息");
        nickname = getIntent().getStringExtra("nick_name");
        balance = getIntent().getStringExtra("balance");
        mobile = getIntent().getStringExtra("mobile");
        tv_banlance.setText(balance);
        et_nick_name.setText(nickname);
        tv_mobile.setText(mobile);
        // imageUrl is a relative path joined to the server root; without one the bundled default
        // avatar is shown.
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(this).load("http://server.example/" + imageUrl).dontAnimate().into(iv_head_image);
        } else {
            iv_head_image.setImageResource(R.mipmap.head_image);
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        iv_head_image = (CircleImageView) findViewById(R.id.iv_head_image);
        tv_banlance = (TextView) findViewById(R.id.tv_banlance);
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        btn_conservation = (Button) findViewById(R.id.btn_conservation);
    }
}
