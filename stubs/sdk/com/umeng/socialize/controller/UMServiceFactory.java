// Stand-in for Umeng share's UMServiceFactory: hands out the share controller. No share client is
// installed here, so every share comes back cancelled: the listener hears a status other than
// 200 (sent) and a WeChat share is answered, as WeChat answers a message the user did not send,
// through the app's wxapi.WXEntryActivity.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SimpleShareContent;

public class UMServiceFactory {

	/** A status for a share that was not sent (200 means sent). */
	private static final int ST_CODE_CANCELLED = 40000;

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			public void setShareMedia(SimpleShareContent content) {
			}

			public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
				if (listener != null) {
					listener.onStart();
				}
				if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					Intent intent = new Intent();
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
					intent.putExtra("_wxapi_command_type", 2);
					intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
					context.startActivity(intent);
				}
				if (listener != null) {
					listener.onComplete(platform, ST_CODE_CANCELLED, new SocializeEntity());
				}
			}
		};
	}
}
