/*
 * Static helpers that find a view by id, under an Activity or a parent View, and then act on it:
 * they set text, images, backgrounds, visibility, tags, listeners, adapters and animations, and
 * they show toasts, alert dialogs and progress dialogs, check connectivity and launch a package
 * install. Most helpers return quietly when the container is null, the id is 0, or the view is
 * missing or of the wrong type. Several compare the exact class, so subclasses are skipped. Two
 * separate sets of static fields hold shared progress state: mDialog serves showProgressView,
 * hideProgressView and isShowingDialog, while m_progressDlg, m_bShowProgress and
 * m_activityProgress serve showProgressView2, hideProgressView2 and m_handler. Because that state
 * is static, only one dialog of each kind is tracked at a time, and showing a new one dismisses
 * the old.
 */
package com.obvanex.panxiaofen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UI处理静态工具类
 * 
 */
public class CommonUI {

	/**
	 * Used only by the log line in setViewGone.
	 */
	private static final String TAG = "CommonUI";

	/**
	 * 判断是否有网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean connectNetwork(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null, so the lookup is guarded and the method falls through
		// to false.
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// Scans every known network, not just the active one, and returns true at the
				// first CONNECTED entry. It returns false when the manager is null, the array is
				// null, or no entry is connected.
				for (NetworkInfo ni : info) {
					// 判断当前网络是否已经连接
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike connectNetwork, this looks only at the active network and counts it when it is
	 * available, even if it is not yet connected. It reads the service from the application
	 * context.
	 */
	public static boolean detect(Context context) {
		boolean netSate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				netSate = true;
			}
		}
		return netSate;
	}

	/**
	 * 显示水平居中的Toast提示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showHintLong(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// All four showHint overloads place the toast horizontally centred with a 10 px x and y
		// offset. They differ only in whether the text is a string or a resource id, and in
		// duration.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
		toast.show();
	}

	public static void showHintShort(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
		toast.show();
	}

	public static void showHintLong(Context context, int resText) {
		Toast toast = Toast.makeText(context, resText, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
		toast.show();
	}

	public static void showHintShort(Context context, int resText) {
		Toast toast = Toast.makeText(context, resText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 10, 10);
		toast.show();
	}

	/**
	 * 显示消息框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param btnText
	 * @param l
	 */
	public static void showMessage(Context context, String title, String msg,
			String btnText, DialogInterface.OnClickListener l) {
		// A null title is simply not set. A null msg means no dialog is built or shown at all,
		// even when a title is given. The positive button is added only when btnText is non-null.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		if (title != null) {
			alert.setTitle(title);
		}
		if (msg != null) {
			alert.setMessage(msg);
			if (btnText != null) {
				alert.setPositiveButton(btnText, l);
			}
			// The shared key listener swallows the back key, so this dialog closes only through
			// its button.
			alert.setOnKeyListener(keylistener);
			AlertDialog alertDlg = alert.create();
			alertDlg.show();
		}
	}

	// 拦截返回键，防止对话框被关闭
	private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		// Consumes back key events whose repeat count is 0, which covers the initial press and its
		// release. Held-key repeats, and every other key, are left to the default handling.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * 通过指定一个字符串显示消息框
	 * 
	 * @param context
	 * @param msg
	 * @param onClickListener
	 */
	public static void showMessage(Context context, String msg,
			DialogInterface.OnClickListener onClickListener) {
		// The empty title is non-null, so the core overload calls setTitle(""), unlike passing
		// null.
		showMessage(context, "", msg, "确定", onClickListener);
	}

	public static void showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener onClickListener) {
		showMessage(context, title, msg, "确定", onClickListener);

	}

	/**
	 * The OK button dismisses the dialog first and then finishes the given activity, so the dialog
	 * goes away before its owning window does.
	 */
	public static void showFinishMessage(final Activity context, String text) {
		CommonUI.showMessage(context, "", text, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.finish();
					}
				});
	}

	public static void showMessage(Context context, String msg) {
		// The listener only dismisses the dialog; this is the plain "确定" message box.
		showMessage(context, "", msg, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public static void showMessage(Context context, String title, String msg) {
		showMessage(context, title, msg, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Two-button confirm dialog. It blocks back presses and outside touches through
	 * setCancelable(false) rather than the shared key listener. Title and message are set
	 * unconditionally, unlike in the core overload.
	 */
	public static void showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener lOnPositive, DialogInterface.OnClickListener lOnNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", lOnPositive).setNegativeButton("取消",
						lOnNegative);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 设置控件是否可见
	 */
	public static void setViewVisable(Activity aActivity, int res,
			boolean isVisible) {
		// Hiding here uses INVISIBLE, so the view keeps its layout space; setViewGone uses GONE
		// instead.
		View view = aActivity.findViewById(res);
		if (view != null)
			view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	public static void setViewVisable(View parent, int res, boolean isVisible) {
		View view = parent.findViewById(res);
		if (view != null)
			view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Passing true makes the view VISIBLE. Passing false switches it to GONE only if it is
	 * currently VISIBLE, so a view that is INVISIBLE stays INVISIBLE. The log line runs only when
	 * the view actually becomes visible.
	 */
	public static void setViewGone(Activity activity, int res, boolean isVisible) {
		if (activity == null) {
			return;
		}
		View view = activity.findViewById(res);
		if (view == null) {
			return;
		}
		if (isVisible) {
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
				Log.i(TAG, "-----播放进度条出来----------");
			}
		} else {
			if (view.getVisibility() == View.VISIBLE)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * 更改指定TextView，顾名思义
	 * 
	 * @param aActivity
	 * @param res
	 * @param style
	 */
	public static void setTextViewString(Activity aActivity, int res,
			SpannableStringBuilder style) {
		View view = aActivity.findViewById(res);
		if (view == null) {
			return;
		}
		// This is an exact class match, so TextView subclasses such as Button or EditText are left
		// unchanged. The String overloads use instanceof and do accept them.
		if (view.getClass() == TextView.class) {
			((TextView) view).setText(style);
		}

	}

	public static void setTextViewString(View parent, int res,
			SpannableStringBuilder style) {
		View view = parent.findViewById(res);
		if (view == null) {
			return;
		}
		if (view.getClass() == TextView.class) {
			((TextView) view).setText(style);
		}

	}

	/**
	 * 通过指定控件Id和点击事件处理句柄来实现功能控件的点击事件注册
	 * 
	 * @param aActivity
	 * @param res
	 * @param l
	 */
	public static void setupViewOnClick(Activity aActivity, int res,
			View.OnClickListener l) {
		View view = aActivity.findViewById(res);
		if (view != null) {
			view.setOnClickListener(l);
		}
	}

	/**
	 * Unlike the Activity overload, a null layout is checked here.
	 */
	public static void setupViewOnClick(View layout, int res, View.OnClickListener l) {

		if (layout != null) {
			View view = layout.findViewById(res);
			if (view != null) {
				view.setOnClickListener(l);
			}
		}

	}

	public static void setViewOnClick(Activity activity, int res,
			View.OnClickListener l) {
		// Same as setupViewOnClick, but also returns early for a null activity or an id of 0.
		if (activity == null || res == 0) {
			return;
		}
		View view = activity.findViewById(res);
		if (view != null) {
			view.setOnClickListener(l);
		}
	}

	public static void setViewOnClick(View parent, int res, View.OnClickListener l) {
		if (parent == null || res == 0) {
			return;
		}
		View view = parent.findViewById(res);
		if (view != null) {
			view.setOnClickListener(l);
		}
	}

	public static void setViewOnFocusChange(Activity activity, int res,
			View.OnFocusChangeListener l) {
		if (activity == null) {
			return;
		}

		View v = activity.findViewById(res);

		if (v == null) {
			return;
		}
		v.setOnFocusChangeListener(l);
	}

	/**
	 * 通过自定义控件id，控件的点击监听控件绑定自定义控件，这里使用于ListView和GridView控件
	 * 
	 * @param aActivity
	 * @param res
	 * @param l
	 */
	public static void setupAdapterViewOnItemClickListener(Activity aActivity,
			int res, AdapterView.OnItemClickListener l) {
		if (aActivity != null) {
			View v = aActivity.findViewById(res);
			// The id must name an AdapterView such as a ListView or GridView; any other view makes
			// this cast throw ClassCastException.
			if (v != null) {
				((AdapterView) v).setOnItemClickListener(l);
			}
		}
	}

	/**
	 * 设置TextView的值(显示)
	 * 
	 * @param aActivity
	 * @param res
	 * @param text
	 */
	public static void setTextViewString(Activity aActivity, int res,
			String text) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);

		// instanceof accepts subclasses, so ids of a Button or an EditText also get their text set
		// here.
		if (v != null && v instanceof TextView) {
			((TextView) v).setText(text);
		}

	}

	public static void setTextViewString(Activity aActivity, int res,
			final Spanned html) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		if (v == null) {
			return;
		}
		// Exact class comparison, as with the SpannableStringBuilder overloads; subclasses of
		// TextView are ignored.
		Class c = v.getClass();
		if (TextView.class == c) {
			((TextView) v).setText(html);
		}

	}

	public static void setTextViewString(View parent, int res, String text) {
		if (parent == null || res == 0) {
			return;
		}
		View v = parent.findViewById(res);

		if (v != null && v instanceof TextView) {
			((TextView) v).setText(text);
		}

	}

	/**
	 * 获取EditText的值
	 * 
	 * @param aActivity
	 * @param res
	 * @return
	 */
	public static String getEditTextString(Activity aActivity, int res) {
		// Returns null for a null activity, an id of 0, a missing view, or a view that is not
		// exactly EditText. Otherwise it returns the trimmed text, which may be empty; for example
		// "  42 " gives "42".
		if (aActivity == null || res == 0) {
			return null;
		}
		String s = null;
		View v = aActivity.findViewById(res);

		if (v != null && v.getClass() == EditText.class) {
			s = ((EditText) v).getEditableText().toString().trim();
		}
		return s;
	}

	public static String getEditTextString(View parent, int res) {
		if (parent == null || res == 0) {
			return null;
		}
		String s = null;
		View v = parent.findViewById(res);

		if (v != null && v.getClass() == EditText.class) {
			s = ((EditText) v).getEditableText().toString().trim();
		}
		return s;
	}

	/**
	 * 获取EditText的整数值
	 * 
	 * @param aActivity
	 * @param res
	 * @return
	 */
	public static int getEditTextInt(Activity aActivity, int res) {
		// A null result, from any of getEditTextString's early exits, and an empty string both end
		// as 0.
		String s = getEditTextString(aActivity, res);
		int i = 0;
		if (s == null || s.length() == 0) {
			i = 0;
		} else {
			// Only a leading optional minus and digits are read. "-12abc" gives -12, "abc" gives
			// 0, and "+5" gives 0. A digit run beyond the int range gives the nearest int, as the
			// cast from double does.
			Pattern p = Pattern.compile("^-?\\d+");
			Matcher m = p.matcher(s);
			// 如果开头是数字
			if (m.find()) {
				// 以"-"开头的说明是负数
				i = (int) Double.parseDouble(m.group());
			}
		}
		return i;
	}

	public static int getEditTextInt(View parent, int res) {
		String s = getEditTextString(parent, res);
		if (s == null || s.length() == 0) {
			return 0;
		}
		// This follows the same rule as the Activity overload: a leading signed digit run, else 0.
		// An overflowing number gives the nearest int.
		Pattern p = Pattern.compile("^-?\\d+");
		Matcher m = p.matcher(s);
		// 如果开头是数字
		if (m.find()) {
			// 以"-"开头的说明是负数
			return (int) Double.parseDouble(m.group());
		}
		return 0;
	}

	/**
	 * 设置EditText数据
	 * 
	 * @param aActivity
	 * @param res
	 * @param text
	 */
	public static void setEditTextString(Activity aActivity, int res,
			String text) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		if (v == null) {
			return;
		}
		// Only an exact EditText is written; a subclass of EditText with this id is left
		// unchanged.
		Class c = v.getClass();
		if (EditText.class == c) {
			((EditText) v).setText(text);
		}

	}

	public static void setEditTextString(View parent, int res, String text) {
		if (parent == null || res == 0) {
			return;
		}
		View v = parent.findViewById(res);
		if (v == null) {
			return;
		}
		Class c = v.getClass();
		if (EditText.class == c) {
			((EditText) v).setText(text);
		}

	}

	/**
	 * 监听EditText的文本是否改变了
	 * 
	 * @param aActivity
	 * @param res
	 * @param l
	 */
	public static void setEditTextChangeListener(Activity aActivity, int res,
			TextWatcher l) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		if (v == null) {
			return;
		}
		// addTextChangedListener adds rather than replaces, so calling this twice for the same id
		// leaves two watchers that both fire.
		Class c = v.getClass();
		if (EditText.class == c) {
			((EditText) v).addTextChangedListener(l);
		}

	}

	public static void setEditTextChangeListener(View parent, int res,
			TextWatcher l) {
		if (parent == null || res == 0) {
			return;
		}
		View v = parent.findViewById(res);
		if (v == null) {
			return;
		}
		Class c = v.getClass();
		if (EditText.class == c) {
			((EditText) v).addTextChangedListener(l);
		}

	}

	/**
	 * 获得焦点事件处理
	 * 
	 * @param activity
	 * @param id
	 * @param l
	 */
	public static void setViewOnFocusChangeListener(Activity activity, int id,
			View.OnFocusChangeListener l) {
		if (activity == null || id == 0) {
			return;
		}
		View v = activity.findViewById(id);
		if (v == null) {
			return;
		}
		v.setOnFocusChangeListener(l);
	}

	public static void setViewOnFocusChangeListener(View convert, int id,
			View.OnFocusChangeListener l) {
		if (convert == null || id == 0) {
			return;
		}
		View v = convert.findViewById(id);
		if (v == null) {
			return;
		}
		v.setOnFocusChangeListener(l);
	}

	/**
	 * 设置背景
	 * 
	 * @param parent
	 * @param child
	 * @param img
	 */
	public static void setViewBackground(View parent, int child, int img) {
		// The child id must be non-zero; img is passed straight to setBackgroundResource.
		if (parent == null || child == 0) {
			return;
		}
		View view = parent.findViewById(child);
		if (view != null) {
			view.setBackgroundResource(img);
		}
	}

	public static void setViewBackground(View parent, int child, Bitmap bitmap,
			DisplayMetrics metrics) {
		if (parent == null || child == 0) {
			return;
		}
		View view = parent.findViewById(child);
		if (view != null) {
			// The drawable is told the given display density, so the bitmap is scaled for that
			// screen rather than the drawable's default density.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			bitmapDrawable.setTargetDensity(metrics);
			view.setBackgroundDrawable(bitmapDrawable);

		}
	}

	public static void setViewBackground(Activity activtiy, int child, int img) {
		if (activtiy == null || child == 0) {
			return;
		}
		View view = activtiy.findViewById(child);
		if (view != null) {
			view.setBackgroundResource(img);
		}
	}

	// 设置Imageview图片
	public static void setImageViewSource(Activity aActivity, int child, int img) {
		if (aActivity == null || child == 0) {
			return;
		}
		View view = aActivity.findViewById(child);
		// instanceof also accepts ImageView subclasses such as ImageButton.
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageResource(img);
		}
	}

	public static void setImageViewSource(View parent, int child, int img) {
		if (parent == null || child == 0) {
			return;
		}
		View view = parent.findViewById(child);
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageResource(img);
		}
	}

	// 设置Imageview图片
	public static void setImageViewSource(View parent, int child, Bitmap img) {
		if (parent == null || child == 0) {
			return;
		}
		View view = parent.findViewById(child);
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(img);
		}
	}

	// 设置Imageview图片
	public static void changeImageViewSource(Activity aActivity, int child,
			int resTrue, int resFalse, boolean value) {
		if (aActivity == null || child == 0) {
			return;
		}
		View view = aActivity.findViewById(child);
		// Picks resTrue when value is true and resFalse otherwise, for toggling an icon from one
		// flag.
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageResource(value ? resTrue : resFalse);
		}
	}

	/**
	 * 设置ListView的数据适配器，非ArrayAdapter主要用于自定义数据显示
	 * 
	 * @param aActivity
	 * @param res
	 * @param adapter
	 */
	public static void setListViewAdapter(Activity aActivity, int res,
			ListAdapter adapter) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		// Only an exact ListView receives the adapter. setAdapterViewAdapter below casts any found
		// view, so its id must be an AdapterView.
		if (v != null && v.getClass() == ListView.class) {
			((ListView) v).setAdapter(adapter);
		}
	}

	public static void setAdapterViewAdapter(Activity aActivity, int res,
			ListAdapter adapter) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		if (v != null) {
			((AdapterView) v).setAdapter(adapter);
		}
	}

	public static void setAdapterViewAdapter(View view, int res,
			ListAdapter adapter) {
		if (view == null || res == 0) {
			return;
		}
		View v = view.findViewById(res);
		if (v != null) {
			((AdapterView) v).setAdapter(adapter);
		}
	}

	/**
	 * 为ListView项目处理事件
	 * 
	 * @param aActivity
	 * @param res
	 * @param l
	 */
	public static void setListViewItemClickListener(Activity aActivity,
			int res, AdapterView.OnItemClickListener l) {
		if (aActivity != null) {
			View view = aActivity.findViewById(res);
			// Exact ListView match; a GridView or ListView subclass is skipped.
			// setAdapterViewItemClickListener accepts any AdapterView.
			if (view != null && view.getClass() == ListView.class) {
				((ListView) view).setOnItemClickListener(l);
			}
		}
	}

	/**
	 * ListView、GridView的字项处理事件
	 * 
	 * @param aActivity
	 * @param res
	 * @param l
	 */
	public static void setAdapterViewItemClickListener(Activity aActivity,
			int res, final AdapterView.OnItemClickListener l) {
		if (aActivity != null) {
			View view = aActivity.findViewById(res);
			if (view != null) {
				((AdapterView) view).setOnItemClickListener(l);
			}
		}
	}

	public static void setAdapterViewItemClickListener(View convert, int res,
			final AdapterView.OnItemClickListener l) {
		if (convert != null) {
			View view = convert.findViewById(res);
			if (view != null) {
				((AdapterView) view).setOnItemClickListener(l);
			}
		}
	}

	/**
	 * 设置获得焦点
	 * 
	 * @param aActivity
	 * @param res
	 */
	public static void setViewFocus(Activity aActivity, int res) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		v.requestFocus();
	}

	public static void setViewFocus(View convert, int res) {
		if (convert == null || res == 0) {
			return;
		}
		View v = convert.findViewById(res);
		v.requestFocus();
	}

	public static void setViewTag(Activity activity, int res, Object tag) {
		if (activity == null || res == 0) {
			return;
		}
		View view = activity.findViewById(res);
		if (view != null)
			view.setTag(tag);
	}

	/**
	 * View.setTag(int, Object) needs key to be an application resource id; other keys make it
	 * throw IllegalArgumentException.
	 */
	public static void setViewTag(Activity activity, int res, int key, Object tag) {
		if (activity == null || res == 0) {
			return;
		}
		View view = activity.findViewById(res);
		if (view != null)
			view.setTag(key, tag);
	}

	public static void setViewTag(View parent, int res, Object tag) {
		if (parent == null || res == 0) {
			return;
		}
		View view = parent.findViewById(res);
		if (view != null)
			view.setTag(tag);
	}

	/**
	 * 设置控件背景图片，比如一些人点击得选中功能或是否的显示效果
	 * 
	 * @param aActivity
	 * @param status
	 * @param resTrue
	 * @param resFalse
	 */
	public static void changeViewBackground(Activity aActivity,
			boolean status, int resView, int resTrue, int resFalse) {
		// Chooses resTrue when status is true and resFalse otherwise, for example to show a
		// selected or an unselected state.
		View v = aActivity.findViewById(resView);

		if (v != null) {
			if (status)
				v.setBackgroundResource(resTrue);
			else
				v.setBackgroundResource(resFalse);
		}
	}

	/**
	 * 获得Spinner当前选择的选择文本
	 * 
	 * @param aActivity
	 * @param resSp
	 * @return
	 */
	public static String getSpinnerSelectedText(Activity aActivity, int resSp) {
		String s = null;
		if (aActivity != null) {
			View view = aActivity.findViewById(resSp);
			if (view != null && view.getClass() == Spinner.class) {
				Spinner sp = (Spinner) view;
				// The text is the adapter item at the selected position, converted with toString.
				// Only an exact Spinner is read; otherwise the result stays null.
				s = sp.getAdapter().getItem(sp.getSelectedItemPosition())
						.toString();
			}
		}
		return s;
	}

	/**
	 * 为spinner下拉框，处理选择事件
	 * 
	 * @param aActivity
	 * @param resSp
	 * @param l
	 */
	public static void setSpinnerSelectedListener(Activity aActivity,
			int resSp, AdapterView.OnItemSelectedListener l) {
		if (aActivity != null) {
			View view = aActivity.findViewById(resSp);
			if (view != null && view.getClass() == Spinner.class) {
				Spinner sp = (Spinner) view;
				sp.setOnItemSelectedListener(l);
			}
		}
	}

	/**
	 * 令一个控件变得不可用
	 * 
	 * @param aActivity
	 * @param res
	 */
	public static void setViewDisable(Activity aActivity, int res) {
		if (aActivity == null || res == 0) {
			return;
		}
		View v = aActivity.findViewById(res);
		if (v != null) {
			// Disabling also replaces the background with solid gray, and any earlier background
			// drawable is lost.
			v.setEnabled(false);
			v.setBackgroundColor(Color.GRAY);
		}
	}

	public static void setViewDisable(View parent, int res) {
		if (parent == null || res == 0) {
			return;
		}
		View v = parent.findViewById(res);
		if (v != null) {
			v.setEnabled(false);
			v.setBackgroundColor(Color.GRAY);
		}
	}

	public static void startInstall(Activity activity, String filename) {
		if (activity == null || filename == null) {
			return;
		}
		// Builds a file URI from the path and starts an ACTION_VIEW intent with the APK MIME type,
		// which hands the file to the package installer.
		Uri uri = Uri.fromFile(new File(filename));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * true while showProgressView2 owns a dialog; hideProgressView2 resets it, and m_handler reads
	 * it before dismissing.
	 */
	private static boolean m_bShowProgress = false;
	protected static Handler m_handler = new Handler() {
		// Dismisses the dialog only when no progress is wanted, the remembered activity is the
		// task root and a dialog exists. It clears m_progressDlg in every case.
		public void handleMessage(Message msg) {
			if (!m_bShowProgress && m_activityProgress.isTaskRoot()
					&& m_progressDlg != null)
				m_progressDlg.dismiss();
			m_progressDlg = null;
		}
	};
	private static Activity m_activityProgress;
	private static ProgressDialog m_progressDlg;

	/**
	 * hideProgressView2 resets m_bShowProgress to false and dismisses any earlier dialog. That is
	 * why the flag and the activity are assigned again after the new dialog is shown. The dialog
	 * is indeterminate and not cancelable.
	 */
	public static void showProgressView2(Activity aActivity, String msg) {
		if (aActivity != null) {
			m_bShowProgress = true;
			m_activityProgress = aActivity;
			hideProgressView2();
			m_progressDlg = ProgressDialog.show(aActivity, "", msg, true, false);
			m_bShowProgress = true;
			m_activityProgress = aActivity;

		}
	}

	public static void hideProgressView2() {
		m_bShowProgress = false;
		if (m_progressDlg != null) {
			m_progressDlg.dismiss();
			m_progressDlg = null;
		}
	}

	/**
	 * 显示转圈
	 * 
	 * @param activity
	 */

	private static Dialog mDialog = null;

	public static void showProgressView(Activity activity) {
		// A finishing activity returns before anything is hidden. A null activity still reaches
		// hideProgressView and then returns, so showProgressView(null) just removes the current
		// spinner.
		if (activity != null && activity.isFinishing()) {
			return;
		}
		hideProgressView();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The R.style.dialog theme styles the window that holds the bare ProgressBar.
		mDialog = new Dialog(activity, R.style.dialog);

		ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleInverse);

		mDialog.setContentView(progressBar);
		WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.alpha = 1;
		// This is a plain assignment, not an OR, so FLAG_KEEP_SCREEN_ON becomes the only window
		// flag and any flags the theme set are replaced.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSPARENT;
		mDialog.getWindow().setAttributes(layoutParams);

		mDialog.show();
	}

	/**
	 * 隐藏转圈
	 */
	public static void hideProgressView() {
		// Clearing mDialog makes isShowingDialog return false and lets the next showProgressView
		// start fresh.
		if (mDialog != null) {

			mDialog.dismiss();
			mDialog = null;

		}
	}

	/**
	 * 是否显示等待转圈
	 * 
	 * @return
	 */
	public static boolean isShowingDialog() {
		// True only when a spinner was created by showProgressView and its window is still
		// showing.
		return (mDialog != null && mDialog.isShowing());
	}

	/**
	 * Shows a short toast prefixed with "Debug:  "; LOG below ignores its activity and only writes
	 * to logcat under the tag "DEBUG".
	 */
	public static void DEBUG(Activity aActivity, String text) {
		showHintShort(aActivity, "Debug:  " + text);
	}

	public static void LOG(Activity aActivity, String text) {
		Log.i("DEBUG", text);
	}

	public static void setItemSelectedListener(Activity activity, int res,
			AdapterView.OnItemSelectedListener itemSelectedListener) {
		View v = activity.findViewById(res);
		if (v != null) {
			((AdapterView) v).setOnItemSelectedListener(itemSelectedListener);
		}
	}

	public static void setViewKeyListener(View convert, int res,
			View.OnKeyListener keyListener) {
		View v = convert.findViewById(res);
		if (v != null)
			v.setOnKeyListener(keyListener);
	}

	public static void setSelectButton(Activity context, int resid,
			int[] resids, int[] selectedRes, int[] unSelectedRes) {
		// resids, selectedRes and unSelectedRes are parallel arrays, and the two resource arrays
		// must be at least as long as resids. For example, with resids {a, b, c} and resid b, b
		// gets selectedRes[1] while a and c get unSelectedRes[0] and unSelectedRes[2].
		int len = resids.length;

		for (int i = 0; i < len; i++) {
			// A 0 in resids marks an unused slot, which is skipped without a lookup.
			if (resids[i] == 0)
				continue;
			View v = context.findViewById(resids[i]);
			if (v != null) {
				if (resid == resids[i]) {
					v.setBackgroundResource(selectedRes[i]);
				} else
					v.setBackgroundResource(unSelectedRes[i]);
			}
		}
	}

	public static void setSeekBarListener(Activity activity, int resid,
			SeekBar.OnSeekBarChangeListener l) {
		if (resid == 0)
			return;
		View v = activity.findViewById(resid);
		if (v == null)
			return;
		// The listener is set only when the view is a SeekBar or a subclass of it; other views are
		// ignored.
		if (v instanceof SeekBar) {
			((SeekBar) v).setOnSeekBarChangeListener(l);
		}
	}

	public static void setButtonText(View convert, int resid, String text) {
		if (resid == 0)
			return;
		View v = convert.findViewById(resid);
		if (v == null)
			return;
		if (v instanceof Button) {
			((Button) v).setText(text);
		}
	}

	public static void setViewOnKeyListener(Activity activity, int resid,
			View.OnKeyListener l) {
		View v = activity.findViewById(resid);
		if (v != null)
			v.setOnKeyListener(l);
	}

	public static void setViewOnTouchListener(Activity activity, int resid,
			View.OnTouchListener l) {
		View v = activity.findViewById(resid);
		if (v != null)
			v.setOnTouchListener(l);
	}

	public static void startAnim(Activity activity, int resid,
			Animation animation) {
		View v = activity.findViewById(resid);
		if (v != null) {
			v.startAnimation(animation);
			// Raising the view in its parent's z order after the animation starts keeps it drawn
			// above its siblings while it moves.
			v.bringToFront();
		}
	}

	public static void startAnim(View parent, int resid, Animation animation) {
		View v = parent.findViewById(resid);
		if (v != null) {
			v.startAnimation(animation);
			v.bringToFront();
		}
	}

	public static void startAnimByTag(View parent, Object tag,
			Animation animation) {
		// findViewWithTag matches tags with equals, searching the parent and its descendants.
		View v = parent.findViewWithTag(tag);
		if (v != null) {
			v.startAnimation(animation);
		}
	}

	public static void clearAnimByTag(View parent, int tag) {
		// The int tag is boxed to an Integer, so this matches only views whose tag is an equal
		// Integer.
		View v = parent.findViewWithTag(tag);
		if (v != null) {
			v.clearAnimation();
		}

	}

	public static void clearAnim(Activity activity, int resid) {
		View v = activity.findViewById(resid);
		if (v != null) {
			v.clearAnimation();
		}
	}

	public static void setButtonTextColor(Activity activity, int child,
			int color) {
		if (activity == null || child == 0) {
			return;
		}
		// The cast happens before the null check, so the id must name a Button or be absent.
		Button v_button = (Button) activity.findViewById(child);
		if (v_button != null)
			v_button.setTextColor(color);

	}

	public static void setViewOnFocusChange(View parent, int res,
			View.OnFocusChangeListener l) {
		// Same as the Activity overload, searching under the given parent instead.
		if (parent == null) {
			return;
		}

		View v = parent.findViewById(res);

		if (v == null) {
			return;
		}
		v.setOnFocusChangeListener(l);
	}
}
