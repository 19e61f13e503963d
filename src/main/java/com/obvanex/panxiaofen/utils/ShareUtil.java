/*
 * Posts share content through one shared social-service controller. Each public share method only
 * picks the SHARE_MEDIA target and hands the ShareInfo to share, which builds the title, text,
 * link and optional image and then posts. The red-packet methods use the same targets and the same
 * path as the song methods; they differ only in what the caller puts into ShareInfo, such as a
 * link from getRedTargetUrl.
 */
package com.obvanex.panxiaofen.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.model.ShareInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具类：歌曲分享到微信、朋友圈、QQ、QQ空间，红包分享到微信、朋友圈
 * 红包的分享结果由WXEntryActivity返回
 */
public class ShareUtil {

	/**
	 * One static controller for the whole app; share sets its media right before each post, so the
	 * content of the most recent call is what gets posted.
	 */
	private static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/** 歌曲的分享链接 */
	public static String getShareTargetUrl(String songId) {
		// The song id is appended straight after SHARE_HOST.
		return HttpProtocol.SHARE_HOST + songId;
	}

	/** 红包的领取链接 */
	public static String getRedTargetUrl(String packageId, String mobile) {
		// Package id and mobile are concatenated into the query string as given.
		return HttpProtocol.SERVER_ROOT_HOST + "remoting/listen/package.do?packageId=" + packageId + "&mobile=" + mobile;
	}

	public static void shareToWeiXin(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.WEIXIN, listener);
	}

	public static void shareToWXCircle(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.WEIXIN_CIRCLE, listener);
	}

	public static void shareToQQ(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.QQ, listener);
	}

	public static void shareToQZone(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.QZONE, listener);
	}

	public static void shareRedToWeiXin(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.WEIXIN, listener);
	}

	public static void shareRedToWXCircle(Activity activity, ShareInfo info, SocializeListeners.SnsPostListener listener) {
		share(activity, info, SHARE_MEDIA.WEIXIN_CIRCLE, listener);
	}

	private static void share(Activity activity, ShareInfo info, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		SimpleShareContent content = new SimpleShareContent();
		content.setTitle(info.getTitle());
		content.setShareContent(info.getContent());
		content.setTargetUrl(info.getTargetUrl());
		// 红包用本地图片，歌曲用网络图片
		if (info.getImgId() != 0) {
			content.setShareImage(new UMImage(activity, info.getImgId()));
		} else if (!TextUtils.isEmpty(info.getImageUrl())) {
			content.setShareImage(new UMImage(activity, info.getImageUrl()));
		}
		// A nonzero local image id takes precedence over an image URL; with neither, the post has
		// no image. Setting the media and posting happen back to back on the shared controller.
		mController.setShareMedia(content);
		mController.postShare(activity, platform, listener);
	}
}
