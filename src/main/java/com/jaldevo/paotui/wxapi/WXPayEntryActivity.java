/*
 * Handles payment results from the payment SDK. onCreate and onNewIntent each pass the launching
 * intent to the IWXAPI, which calls back onResp. For pay responses, success reports the order
 * through HttpUtil, using "2" when a stored order-type flag is set and "1" otherwise, then posts a
 * "chongzhi" EventBus event if that preference is set. An error shows a toast. A cancel either
 * opens order details or clears the flags. The activity finishes after each of the three handled
 * result codes.
 */
package com.jaldevo.paotui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.activity.OrderDetailsActivity;
import com.jaldevo.paotui.utils.SPUitl;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

///----------微信支付完成后数据的处理 类
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;
	private String order_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent parses the intent and dispatches to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return this result rather than the one
		// that first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println(resp.errCode);
		Log.e("SSSS", String.valueOf(resp.errCode));
		// Responses of any other type, or with other error codes, are ignored and leave the
		// activity open.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				order_id = SharedPreferencesUtils.getString(WXPayEntryActivity.this, 
						"order_id", "");
				String order_type = SharedPreferencesUtils.getString(WXPayEntryActivity.this,
						"ordertype", "");
				if (!TextUtils.isEmpty(order_type)) {
					// Consumes the flag, so the next success falls back to "1" unless the flag is
					// set again.
					SharedPreferencesUtils.saveString(WXPayEntryActivity.this, "ordertype", "");
					HttpUtil.getChgOrder(order_id, "alipay","2");
				}else {
					HttpUtil.getChgOrder(order_id, "alipay","1");
				}
				//充值支付成功后通知刷新数据
				if (!TextUtils.isEmpty(SPUitl.getInstance().getString("chongzhi",""))) {
					// Cleared before posting, so one success notifies listeners only once.
					SPUitl.getInstance().setParam("chongzhi", "");
					EventBus.getDefault().post("chongzhi");
				}
				Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			}else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
				Toast.makeText(WXPayEntryActivity.this, "支付出错："+resp.errStr, Toast.LENGTH_SHORT).show();
				finish();
			}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				// With neither "chongzhi" nor "orderList" set, the cancel returns the user to the
				// order's details screen; otherwise both flags are cleared and no screen is
				// opened.
				if(TextUtils.isEmpty(SPUitl.getInstance().getString("chongzhi", ""))&&TextUtils.isEmpty(SPUitl.getInstance().getString("orderList", ""))){
					order_id = SharedPreferencesUtils.getString(WXPayEntryActivity.this, 
							"order_id", "");
					String order_type = SharedPreferencesUtils.getString(WXPayEntryActivity.this,
							"order_type", "");
					Intent intent = new Intent(WXPayEntryActivity.this,OrderDetailsActivity.class);
					intent.putExtra("order_id",order_id);
					intent.putExtra("order_type",order_type);
					startActivity(intent);
				}else {
					SPUitl.getInstance().setParam("chongzhi","");
					SPUitl.getInstance().setParam("orderList","");
				}
				Toast.makeText(WXPayEntryActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
