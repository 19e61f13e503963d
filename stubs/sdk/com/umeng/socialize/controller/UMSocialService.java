// Stand-in for Umeng share's UMSocialService: the share controller (see UMServiceFactory).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.SimpleShareContent;

public interface UMSocialService {
	void setShareMedia(SimpleShareContent content);

	void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener);
}
