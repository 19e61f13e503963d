/*
 * Runs downloads one at a time: onStartCommand turns an Intent's "type" into add, pause or stop
 * for a url, and add records the bean in the database and in mTasks before queueing a DownloadTask
 * on a single-thread executor. mTasks is the shared state, and its lock guards all database calls
 * after creation, so a task checks under the lock that its own bean is still mapped to its url
 * before writing. Pause and stop just remove the entry; the running task sees this at its next
 * check and quits without touching the database. Progress and results go out as broadcasts on
 * ACTION.
 */
package com.obvanex.panxiaofen.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务(运行在:down进程)。
 * 命令(int extra "type")：6-添加下载 3-暂停 4-停止(删除由调用方完成)。
 * 广播(同一action，int extra "type")：0-进度 1-已移除 4-已暂停/失败 6-已添加 9-下载完成。
 * 数据库状态：0-等待 1-下载中 2-暂停 3-完成；文件保存在应用自己的目录下。
 */
public class DownloadService extends Service {

	public static final String ACTION = "com.obvanex.panxiaofen.download.services.IDownloadService";

	/** 等待或下载中的任务，按url索引 */
	private final Map<String, DownloadBean> mTasks = new LinkedHashMap<String, DownloadBean>();
	/** 任务逐个下载 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private DownloadDBUtils mDBUtils;

	/**
	 * Answers from mTasks under its lock, so a url that was paused, stopped, finished or failed
	 * reports false.
	 */
	private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {
		@Override
		public boolean isContainer(String url) {
			synchronized (mTasks) {
				return mTasks.containsKey(url);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mDBUtils = new DownloadDBUtils(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("url");
			// A missing "type" reads as -1 and, like any unknown code, does nothing.
			switch (intent.getIntExtra("type", -1)) {
			case 6:
				add(url, (DownloadBean) intent.getSerializableExtra("bean"));
				break;
			case 3:
				pause(url);
				break;
			case 4:
				stop(url);
				break;
			default:
				break;
			}
		}
		// If the process is killed the service is not restarted on its own, and the in-memory
		// queue is gone.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts the running task and drops queued ones; clearing mTasks under the
		// lock makes any still-running task fail isActive before it can write to the closed
		// database.
		mExecutor.shutdownNow();
		synchronized (mTasks) {
			mTasks.clear();
			mDBUtils.close();
		}
	}

	private void add(String url, DownloadBean bean) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		synchronized (mTasks) {
			// A url already waiting or downloading is ignored, with no broadcast.
			if (mTasks.containsKey(url)) {
				return;
			}
			if (bean == null) {
				// Falls back to the stored record, then to a new bean named from the url.
				bean = mDBUtils.getBeanByUrl(url);
			}
			if (bean == null) {
				bean = new DownloadBean();
				bean.setUrl(url);
				bean.setName(FileUtils.getFileNameByUrl(url));
			}
			// Status and directory are reset for every add, overriding any stored values.
			bean.setStatus(0);
			bean.setFilePath(new File(getFilesDir(), PanConstants.DEFAULT_DOWNLOAD_PATH).getAbsolutePath());
			mDBUtils.insert(bean);
			mTasks.put(url, bean);
		}
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", 6);
		intent.putExtra("url", url);
		intent.putExtra("is_paused", false);
		sendBroadcast(intent);
		// The task gets the same instance stored in mTasks; isActive depends on that identity.
		mExecutor.execute(new DownloadTask(bean));
	}

	private void pause(String url) {
		synchronized (mTasks) {
			// Only a waiting or running task can be paused; an unknown url returns with no
			// broadcast.
			DownloadBean bean = mTasks.remove(url);
			if (bean == null) {
				return;
			}
			bean.setStatus(2);
			mDBUtils.update(bean);
		}
		// Broadcast after the lock is released.
		sendResult(4, url);
	}

	private void stop(String url) {
		synchronized (mTasks) {
			// Stop leaves the database untouched and broadcasts type 1 even when the url was not
			// queued.
			mTasks.remove(url);
		}
		sendResult(1, url);
	}

	private void sendResult(int type, String url) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		sendBroadcast(intent);
	}

	private void sendProgress(DownloadBean bean) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("type", 0);
		intent.putExtra("url", bean.getUrl());
		intent.putExtra("downing_size", bean.getDownSize());
		intent.putExtra("max", bean.getTotalSize());
		// Integer percent: 2500 of 10000 bytes gives 25, and an unknown total of 0 gives 0.
		long percent = bean.getTotalSize() > 0 ? bean.getDownSize() * 100 / bean.getTotalSize() : 0;
		intent.putExtra("process_progress", percent + "%");
		sendBroadcast(intent);
	}

	/**
	 * 下载一个任务；任务被暂停或停止(不再在mTasks中)后立即结束，且不再改动数据库。
	 */
	private class DownloadTask implements Runnable {
		private final DownloadBean mBean;

		DownloadTask(DownloadBean bean) {
			mBean = bean;
		}

		/**
		 * Compares by identity, not equals: if the url was paused and added again, the new bean
		 * replaces the old one, so the old task sees a different object and quits.
		 */
		private boolean isActive() {
			synchronized (mTasks) {
				return mTasks.get(mBean.getUrl()) == mBean;
			}
		}

		@Override
		public void run() {
			String url = mBean.getUrl();
			synchronized (mTasks) {
				// isActive takes the same lock again, which Java monitors allow.
				if (!isActive()) {
					return;
				}
				// A task paused while it waited in the executor returns above and never writes
				// status 1.
				mBean.setStatus(1);
				mDBUtils.update(mBean);
			}
			File dir = new File(mBean.getFilePath());
			// The mkdirs result is not checked; a missing directory surfaces as an IOException
			// when the file is opened.
			dir.mkdirs();
			// The file name comes from the url, so adding the same url again resumes into the same
			// file.
			File file = new File(dir, FileUtils.getFileNameByUrl(url));
			boolean done = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// 已有部分文件时断点续传
				long start = file.length();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (start > 0) {
					// Sent only when part of the file exists; 300000 bytes on disk sends
					// "bytes=300000-".
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// A 200 means the whole file is coming, so the offset resets and the file is
					// overwritten; a 206 keeps the offset, and any other code goes to the failure
					// path.
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("response code " + code);
				}
				int length = conn.getContentLength();
				// For a 206 the length covers only the remaining bytes: 300000 + 700000 = 1000000.
				// An unknown length of -1 gives 0.
				mBean.setTotalSize(length < 0 ? 0 : start + length);
				mBean.setDownSize(start);
				in = conn.getInputStream();
				// Appends only when resuming, so a full response replaces the old partial file.
				out = new FileOutputStream(file, start > 0);
				byte[] buffer = new byte[PanConstants.DOWNLOAD_BUFFER];
				long lastTime = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Checked per buffer so a pause stops the loop after at most one read; the
					// partial file stays for later resuming.
					if (!isActive()) {
						// Returning here still runs the finally block that closes the streams.
						return;
					}
					out.write(buffer, 0, len);
					mBean.setDownSize(mBean.getDownSize() + len);
					long now = System.currentTimeMillis();
					// Database and broadcast at most every 500 ms; the first chunk always reports
					// because lastTime starts at 0.
					if (now - lastTime > 500) {
						lastTime = now;
						synchronized (mTasks) {
							// Checked again under the lock so a task removed since the previous
							// check never writes.
							if (!isActive()) {
								return;
							}
							mDBUtils.update(mBean);
						}
						sendProgress(mBean);
					}
				}
				done = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			synchronized (mTasks) {
				// A task paused or stopped during transfer leaves without a database write or
				// broadcast, since pause or stop already sent one.
				if (!isActive()) {
					return;
				}
				mTasks.remove(url);
				if (done) {
					// On success the total becomes the counted bytes, which covers an unknown
					// Content-Length.
					mBean.setTotalSize(mBean.getDownSize());
					mBean.setStatus(3);
				} else {
					// A failure is stored as paused, so adding the url again resumes from the
					// partial file.
					mBean.setStatus(2);
				}
				mDBUtils.update(mBean);
			}
			if (done) {
				sendProgress(mBean);
			}
			// 9 signals completion; a failure sends 4, the same code as a pause.
			sendResult(done ? 9 : 4, url);
		}
	}
}
