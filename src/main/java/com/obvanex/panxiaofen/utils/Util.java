/*
 * Static helpers for login persistence, image-loading options, cached ads, song downloads,
 * purchase checks and retrying unconfirmed payments. Login credentials and per-user failed-payment
 * records live in SharedPreferences, and the ad list is serialized to a file in the cache
 * directory. The network methods call Home's interface or Pay and act on the JSON in their
 * callbacks, so they return before any result is known. queryProductIsBuy, the buy-fail record
 * methods and queryOrederResultAnd read the current user's mobile from PanXiaoFenApplication, so a
 * UserInfo must already be set.
 */
package com.obvanex.panxiaofen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.controller.player.MusicPlayManager;
import com.obvanex.panxiaofen.controller.player.MusicService;
import com.obvanex.panxiaofen.download.db.DownloadBean;
import com.obvanex.panxiaofen.download.db.DownloadDBUtils;
import com.obvanex.panxiaofen.model.AdContent;
import com.obvanex.panxiaofen.model.SongInfo;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.pay.Pay;
import com.obvanex.panxiaofen.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util
{
	
	/**
	 * Builds a random digit string of the given length by formatting a number in [10^length,
	 * 2*10^length) and dropping its leading "1". For length 4 and nextDouble 0.5, pross is
	 * 15000.0, code is "15000.0" and substring(1, 5) gives "5000".
	 */
	public static String randCode(int length)
	{
		double pross = (1 + new Random().nextDouble())*Math.pow(10, length);
        String code = String.valueOf(pross);
        return code.substring(1, length + 1);
	}
	
	/**
	 * Matches the whole string against the pattern, not just a part of it.
	 */
	public static boolean check(String str, String regex)
	{
		// Stays false when the regex does not compile or str is null, because those exceptions are
		// swallowed below.
		boolean flag = false;
		try
		{
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(str);
			flag = matcher.matches();
		}
		catch (Exception e)
		{

		}
		return flag;
	}
	
	// 获取显示图片配置
	public static DisplayImageOptions getOptions(int drawable)
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// A drawable of 0 means no resource was given, so a flat light-grey colour is used for the
		// loading, empty-URI and failure states.
		if (drawable != 0)
		{
			builder.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable).showImageOnFail(drawable);
		}
		else
		{
			builder.showImageOnLoading(new ColorDrawable(Color.parseColor("#e6e6e6")))
			.showImageForEmptyUri(new ColorDrawable(Color.parseColor("#e6e6e6")))
			.showImageOnFail(new ColorDrawable(Color.parseColor("#e6e6e6")));
		}
		// Images are cached in memory and on disk, and decoded as RGB_565, which uses two bytes
		// per pixel and has no alpha channel.
		DisplayImageOptions options = builder.cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Writes all three values into the private "user" preferences file in one synchronous commit,
	 * so getUser sees them at once.
	 */
	public static void saveUser(Context context, String mobile, String pwd, boolean state)
	{
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("mobile", mobile);
		editor.putString("pwd", pwd);
		editor.putBoolean("state", state);
		editor.commit();
	}
	
	/**
	 * Changes only the login flag, leaving the stored mobile and password as they are.
	 */
	public static void saveLoginState(Context context, boolean state)
	{
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("state", state);
		editor.commit();
	}
	
	/**
	 * Returns the state as "1" or "0". A mobile or password that was never saved comes back as a
	 * null value, not as a missing key.
	 */
	public static Map<String, String> getUser(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Map<String, String> user = new HashMap<String, String>();
		user.put("mobile", pref.getString("mobile", null));
		user.put("pwd", pref.getString("pwd", null));
		user.put("state", pref.getBoolean("state", false) ? "1" : "0");
		return user;
	}
	
	public static void autoLogin(Context context)
	{
		Map<String, String> user = getUser(context);
		// Logs in again only when the flag was saved as on and both credentials exist; otherwise
		// nothing is sent.
		if (!user.get("state").equals("0") && user.get("mobile") != null && user.get("pwd") != null)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(HttpProtocol.FIELD_MOBILE, user.get("mobile"));
			params.put(HttpProtocol.FIELD_PASSWORD, user.get("pwd"));
			Home.getInstance().getHomeInterfaceImpl().userLogin(params, new OnHttpPostListener()
			{

				@Override
				public void onHttpRespondContent(int what, int code, String content)
				{
					try
					{
						JSONObject obj = new JSONObject(content);
						// On "0000" the application is marked as logged in and given a UserInfo
						// built from the response. Any other code, and every network failure, is
						// ignored.
						if (obj.getString("code").equals("0000"))
						{
							PanXiaoFenApplication.getInstance().setIsLogin(true);
							UserInfo userInfo = new UserInfo();
							userInfo.setMobile(obj.getString("mobile"));
							userInfo.setNickName(obj.getString("nickName"));
							userInfo.setHeaderUrl(obj.getString("image"));
							userInfo.setCouponsCount(obj.getInt("couponsCount"));
							PanXiaoFenApplication.getInstance().setUserInfo(userInfo);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onException(int what, Exception e)
				{
				}
			});
		}
	}
	
	public static void saveAdToLocal(Context context, ArrayList<AdContent> adContent)
	{
		// A null context skips the write entirely.
		if (context != null)
		{
			// Each save overwrites the previous file in the cache directory.
			File file = new File(context.getCacheDir(), "adContent.temp");
			FileOutputStream out;
			try
			{
				out = new FileOutputStream(file);
				ObjectOutputStream objectOut = new ObjectOutputStream(out);
				objectOut.writeObject(adContent);
				objectOut.flush();
				objectOut.close();
				out.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null whenever the file is missing, unreadable or holds an unknown class, so callers
	 * must handle a null list.
	 */
	public static ArrayList<AdContent> readAdToLocal(Context context)
	{
		ArrayList<AdContent> adContent = null;
		File file = new File(context.getCacheDir(), "adContent.temp");
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			ObjectInputStream objectIn = new ObjectInputStream(in);
			// Unchecked cast: the file is expected to hold the list written by saveAdToLocal.
			adContent = (ArrayList<AdContent>)objectIn.readObject();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return adContent;
	}
	
	/**
	 * 获取下载文件的本地保存路径，如果文件不存在，返回null
	 */
	public static String getLocalPath(Context context, String downUrl)
	{
		String localPath = null;
		DownloadDBUtils utils = new DownloadDBUtils(context);
		String path = utils.getLocalPath(downUrl);
		if (path != null)
		{
			File file = new File(path, new File(downUrl).getName());
			// A database entry whose file has since been deleted also yields null.
			if (file.exists())
			{
				localPath = file.getAbsolutePath();
			}
		}
		// The database helper is closed on every path that returns normally.
		utils.close();
		return localPath;
	}
	
	public static void download(Context context, SongInfo info)
	{
		if (!TextUtils.isEmpty(info.downUrl) && info.downUrl.startsWith("http://"))
		{
			String localPath = getLocalPath(context, info.downUrl);
			if (localPath != null)
			{
				CommonUI.showHintShort(context, "已下载");
			}
			else
			{// 未下载
				DownloadBean bean = new DownloadBean();
				bean.setName(info.songName);
				bean.setSingerName(info.singerName);
				bean.setImageUrl(info.imageUrl);
				bean.setUrl(info.downUrl);
				bean.setType(info.workType);
				bean.setSongId(info.songId);
				// The action is combined with setPackage so that the intent resolves only inside
				// this app's package.
				Intent downIntent = new Intent("com.obvanex.panxiaofen.download.services.IDownloadService");
				downIntent.setPackage("com.obvanex.panxiaofen");
				downIntent.putExtra("type", 6);
				downIntent.putExtra("url", info.downUrl);
				downIntent.putExtra("bean", bean);
				// 开启下载
				context.getApplicationContext().startService(downIntent);
				CommonUI.showHintShort(context, "添加到下载列表中");
			}
		}
		else
		{
			CommonUI.showHintShort(context, "文件地址错误，无法下载");
		}
	}
	
	/**
	 * @param context
	 * @param info 作品
	 * @param isDown true 点击下载 ，false 点击播放
	 */
	public static void queryProductIsBuy(final Context context, final SongInfo info, final boolean isDown)
	{
		// Requires a logged-in user, because the mobile is read from the current UserInfo.
		HashMap<String, String> params = new HashMap<String, String>();
		String mobile = PanXiaoFenApplication.getInstance().getUserInfo().getMobile();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_PRODUCT_ID, info.songId);
		params.put(HttpProtocol.FIELD_PRODUCT_TYPE, info.workType + "");
		int resultCode = Home.getInstance().getHomeInterfaceImpl()
				.queryProductIsBuy(params, new OnHttpPostListener()
				{
					public void onHttpRespondContent(int reqWhat, int reqCode, String container)
					{
						CommonUI.hideProgressView();
						try
						{
							JSONObject object = new JSONObject(container);
							String strCode = object.getString("code");
							// Only code "0000" is handled. There, statu 1 means the product may be
							// used, statu 2 opens the payment screen, and any other value does
							// nothing.
							if (!TextUtils.isEmpty(strCode) && strCode.equals("0000"))
							{
								int statu = object.getInt("statu");
								if (statu == 1)
								{
									if (isDown)
									{
										// 下载
										Util.download(context, info);
									}
									else
									{
										// 播放
										MusicService musicService = MusicPlayManager.getInstance()
												.getMusicService();
										// Puts the song at the front of the play queue through the
										// music service held by MusicPlayManager.
										musicService.addSongToFirst(info);
									}
								}
								else if (statu == 2)
								{
									// 二次支付
									Intent intent = new Intent();
									// The payment activity receives the SongInfo under
									// "music_info".
									intent.setClass(context, WXPayEntryActivity.class);
									intent.putExtra("music_info", info);
									context.startActivity(intent);
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int reqWhat, Exception exception)
					{
						CommonUI.hideProgressView();
					}
				});
		// The spinner is shown only when the request was accepted, which here is a result of 0.
		// Both callbacks hide it again. The cast requires the context to be an Activity.
		if(resultCode == 0)
		{
			CommonUI.showProgressView((Activity) context);
		}
		
	}
	
	/**
	 * Shared by every caller, so a tap on one view can block a tap on another within the window.
	 */
	private static long lastClickTime;
	
	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		// The time is stored only for accepted clicks. With clicks at 0, 300 and 600 ms, the first
		// is accepted, 300 is rejected and 600 is accepted, because it is 600 ms after the last
		// accepted click.
		if (time - lastClickTime < 500)
		{
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static void saveBuyFailRecord(Context context, String tradeNo, String recordMsg)
	{
		// Failed-payment records are kept in a preferences file named by the user's mobile. Each
		// record is stored under its trade number as the key.
		SharedPreferences pref = context.getSharedPreferences(PanXiaoFenApplication.getInstance().getUserInfo().getMobile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(tradeNo, recordMsg);
		editor.commit();
	}
	
	public static void removeBuyFailRecord(Context context, String tradeNo)
	{
		SharedPreferences pref = context.getSharedPreferences(PanXiaoFenApplication.getInstance().getUserInfo().getMobile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(tradeNo);
		editor.commit();
	}
	
	
	public static Map<String, String> readBuyFailRecord(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PanXiaoFenApplication.getInstance().getUserInfo().getMobile(), Context.MODE_PRIVATE);
		// getAll returns every entry in the file. The cast assumes that only strings were stored
		// there.
		Map<String, String> map = (Map<String, String>)pref.getAll();
		return map;
	}
	
	/**
	 * Checks every stored trade number with the payment service. The requests run asynchronously
	 * and independently, so callbacks may arrive in any order.
	 */
	public static void queryOrederResultAnd(final Context context, final Map<String, String> map)
	{
		Set<String> keys = map.keySet();
		for(final String key : keys)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(HttpProtocol.PAY_OUT_TRAD_NO, key);
			params.put(HttpProtocol.PAY_CHANNEL_ID, PanConstants.CHANNEL_ID);
			Pay.queryPayResult(params, new OnHttpPostListener()
			{
				@Override
				public void onHttpRespondContent(int reqWhat, int httpStatusCode, String container)
				{
					try
					{
						JSONObject object = new JSONObject(container);
						String resultCode = object.getString("code");
						// The payment query reports success as code "0", unlike the "0000" used by
						// the app's own endpoints.
						if(resultCode != null && resultCode.equals("0"))
						{
							JSONObject result = object.getJSONObject("result");
							String tradStatus = result.getString("tradeStaus");// 0 用户支付成功
							if(tradStatus.equals("0"))
							{
								// The stored value is split on "|". Fields 1 to 4 hold ticket
								// count, product id, product type and product name, so fewer than
								// five fields throws here.
								String[] order = map.get(key).split("\\|");// 标识|商品数量|商品id|商品类型|商品名称
								HashMap<String, String> params = new HashMap<String, String>();
								String mobile = PanXiaoFenApplication.getInstance().getUserInfo().getMobile();
								params.put(HttpProtocol.FIELD_MOBILE, mobile);
								params.put(HttpProtocol.FIELD_TICKET_COUNT, order[1]);
								params.put(HttpProtocol.FIELD_PRODUCT_ID, order[2]);
								params.put(HttpProtocol.FIELD_PRODUCT_TYPE, order[3]);
								try
								{
									// The product name is URL-encoded as UTF-8 before it is sent.
									// If the encoding is unavailable, the raw name is sent
									// instead.
									String productName = URLEncoder.encode(order[4], "utf-8");
									params.put(HttpProtocol.FIELD_PRODUCT_NAME, productName);
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
									params.put(HttpProtocol.FIELD_PRODUCT_NAME, order[4]);
								}
								// The success report is sent without a listener, and the record is
								// removed right after the request is made, so a failed report is
								// not retried.
								Home.getInstance().getHomeInterfaceImpl().buySuccess(params, null);
								removeBuyFailRecord(context, key);
							}
						}
						
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onException(int reqWhat, Exception exception)
				{
				}
			});
		}
	}
}
