// Stand-in for Umeng share's WXCallbackActivity: the activity WeChat calls back into. It hands
// the response that WeChat put in the starting intent to onResp.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("_wxapi_baseresp_errcode")) {
			final int type = getIntent().getIntExtra("_wxapi_command_type", 0);
			BaseResp resp = new BaseResp() {
				public int getType() {
					return type;
				}
			};
			resp.errCode = getIntent().getIntExtra("_wxapi_baseresp_errcode", 0);
			onResp(resp);
		}
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
	}
}
