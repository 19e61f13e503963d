// Stand-in for Umeng share's UMServiceFactory: hands out the share controller. No share client
// (WeChat, QQ) is installed here, so every share fails: the listener hears an error status and a
// WeChat share is answered, as WeChat answers a message it could not send, through the app's
// wxapi.WXEntryActivity.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SimpleShareContent;

public class UMServiceFactory {

	/** Umeng's status for a share that was not sent (200 means sent). */
	public static final int ST_CODE_ERROR = 40002;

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
					intent.putExtra("_wxapi_baseresp_errcode", -3);
					context.startActivity(intent);
				}
				if (listener != null) {
					listener.onComplete(platform, ST_CODE_ERROR, new SocializeEntity());
				}
			}
		};
	}
}
