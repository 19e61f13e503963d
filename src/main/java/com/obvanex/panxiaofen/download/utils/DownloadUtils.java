/*
 * Starts, pauses and stops downloads by sending intents with a numeric "type" code and the URL to
 * the download service inside this app's package. The list delete also removes each bean's
 * database record and its file.
 */
package com.obvanex.panxiaofen.download.utils;

import android.content.Context;
import android.content.Intent;

import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.utils.FileUtils;

import java.util.List;

public class DownloadUtils {

	public static void addDownload(Context context, DownloadBean downloadBean) {
		// setPackage turns the action-only intent into an explicit one, which Android requires for
		// startService from API 21 on.
		Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
		downIntent.setPackage("com.obvanex.panxiaofen");
		downIntent.putExtra("type", 6);
		downIntent.putExtra("url", downloadBean.getUrl());
		// The whole bean travels as an extra, so DownloadBean must be Parcelable or Serializable
		// for putExtra to accept it.
		downIntent.putExtra("bean", downloadBean);
		context.startService(downIntent);
	}

	public static void pauseDownload(Context context, DownloadBean downloadBean) {
		Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
		downIntent.setPackage("com.obvanex.panxiaofen");
		downIntent.putExtra("type", 3);
		downIntent.putExtra("url", downloadBean.getUrl());
		downIntent.putExtra("bean", downloadBean);
		context.startService(downIntent);
	}

	/**
	 * Sends a type-4 stop for active beans, then deletes every bean's record and file, whatever
	 * its status. startService returns at once, so the database and file work below can run while
	 * the service is still handling the stop requests.
	 */
	public static void delDownload(final Context context, final List<DownloadBean> list) {
		for (DownloadBean downloadBean : list) {
			// only pending (0) or downloading (1) tasks need to be stopped by the service
			if (downloadBean.getStatus() == 0 || downloadBean.getStatus() == 1) {
				delDownload(context, downloadBean);
			}
		}
		DownloadDBUtils dao = new DownloadDBUtils(context);
		for (DownloadBean downloadBean : list) {
			dao.delete(downloadBean);
			// The file name comes from the URL and the directory from the bean's filePath.
			FileUtils.delFile(downloadBean.getFilePath(), FileUtils.getFileNameByUrl(downloadBean.getUrl())); 
		}
	}

	/**
	 * Sends only the URL, not the bean, and leaves the database and files alone; the list overload
	 * does that part.
	 */
	public static void delDownload(Context context, DownloadBean downloadBean) {
		Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
		downIntent.setPackage("com.obvanex.panxiaofen");
		downIntent.putExtra("type", 4);
		downIntent.putExtra("url", downloadBean.getUrl());
		context.startService(downIntent);
	}
}
