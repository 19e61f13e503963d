/*
 * Receives WeChat share callbacks through the Umeng callback activity, passes each response
 * through a Handler to the static listener when one is set, then closes the activity.
 */
package com.obvanex.panxiaofen.wxapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.i("TAG", "微信分享 ： ------------");
			if (mListener != null) {
				mListener.onResult((BaseResp) msg.obj);
			}
			finish();
		}
	};

	@Override
	public void onResp(BaseResp resp) {
		Message msg = hand.obtainMessage();
		msg.obj = resp;
		hand.sendMessage(msg);
	}

	public interface OnWxShareListener {
		void onResult(BaseResp baseResp);
	}

	/**
	 * Static, so one listener serves every instance; a later call replaces it, and null stops
	 * forwarding.
	 */
	private static OnWxShareListener mListener;

	public static void setOnWxShareListener(OnWxShareListener listener) {
		mListener = listener;
	}

}
