/*
 * Runs a sign-up screen that collects a nickname, mobile number, SMS code, password and an
 * optional avatar, and sends them through the home interface. The code button checks the mobile
 * number, creates a six-digit code on the device, asks the server to text it, and starts a
 * 60-second countdown driven by what-0 handler messages. A successful send stores the code, send
 * time and mobile in the application singleton, and registration is later checked against those
 * values. Server replies are routed by operation code. A successful registration either finishes
 * the screen or first uploads the cropped avatar, which the camera or album flow has saved as
 * header.jpg.
 */
package com.obvanex.panxiaofen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.common.PanConstants;
import com.obvanex.panxiaofen.communication.HttpMultipartPost;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.utils.BitmapUtils;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, OnHttpPostListener {

	private EditText etNickname, etMobile, etVerifyCode, etPassword;
	private Button btnVerifyCode;
	private CircleImageView imgHeader;
	private PopupWindow window;
	/**
	 * randCode is created fresh on each send request, but it is copied into the application
	 * singleton only when the server accepts that send.
	 */
	private String nickName, mobile, verifyCode, password, randCode;
	/**
	 * Once isRegisterSuccess is true and isUploadSuccess is false, the register button retries
	 * only the avatar upload. isModifyHeader decides whether a successful registration uploads
	 * header.jpg or just finishes.
	 */
	private boolean isModifyHeader, isUploadSuccess, isRegisterSuccess;

	/**
	 * These are request codes for onActivityResult. Their values overlap with UPLOAD_SUCCESS and
	 * UPLOAD_FAIL, which are message what values and belong to a separate space.
	 */
	private final static int PHOTO_GRAPH = 1;// 拍照
	private final static int PHOTO_CROP = 2; // 裁剪
	private final static int PHOTO_RESOULT = 3;// 结果
	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_FAIL = 2;

	@SuppressWarnings("deprecation")
	@Override
	public void onResult(Message msg) {
		// Each what-0 message carries the seconds left in arg1. For example, 60 shows "(60)" and
		// reposts 59 one second later, and so on down to 0, which re-enables the button and
		// restores its label. That makes 61 messages over roughly 60 seconds.
		if (msg.what == 0) {
			int time = msg.arg1;
			if (time <= 0) {
				VerifyCodeBtnState(true);
				btnVerifyCode.setText(R.string.btn_get_verif);
			} else {
				btnVerifyCode.setText(new StringBuilder(
						getString(R.string.btn_re_get_verif)).append("(")
						.append(time).append(")").toString());
				time--;
				Message msg1 = handler.obtainMessage(0);
				msg1.arg1 = time;
				handler.sendMessageDelayed(msg1, 1000L);
			}
		} else if (msg.what == UPLOAD_SUCCESS) {
			CommonUI.showHintShort(this, "头像修改成功");
			finish();
		} else if (msg.what == UPLOAD_FAIL) {
			CommonUI.showHintShort(this, (String) msg.obj);
			isUploadSuccess = false;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("注册");
		etNickname = (EditText) findViewById(R.id.et_nickname);
		etMobile = (EditText) findViewById(R.id.et_register_mobile);
		etVerifyCode = (EditText) findViewById(R.id.et_register_verify_code);
		etPassword = (EditText) findViewById(R.id.et_register_pwd);
		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		imgHeader = (CircleImageView) findViewById(R.id.img_register_header);

		EditTextFocusChangeListener l = new EditTextFocusChangeListener();
		CommonUI.setViewOnFocusChange(this, R.id.et_nickname, l);
		CommonUI.setViewOnFocusChange(this, R.id.et_register_mobile, l);
		CommonUI.setViewOnFocusChange(this, R.id.et_register_verify_code, l);
		CommonUI.setViewOnFocusChange(this, R.id.et_register_pwd, l);

		CommonUI.setViewOnClick(this, R.id.btn_back, this);
		CommonUI.setViewOnClick(this, R.id.btn_verify_code, this);
		CommonUI.setViewOnClick(this, R.id.btn_register, this);
		CommonUI.setViewOnClick(this, R.id.img_register_header, this);
	}

	@Override
	public void onHttpRespondContent(int optCode, int httpCode,
			String respondContent) {
		// The send-code reply reads the returnCode and description keys, while the register and
		// is-register replies read code and desc.
		if (optCode == ProtocolCMD.CMD_SEND_VERIFY_CODE) {
			try {
				JSONObject json = new JSONObject(respondContent);
				if (json.getString("returnCode").equals("0000")) {
					PanXiaoFenApplication app = PanXiaoFenApplication
							.getInstance();
					// Only a confirmed send records the code, time and number, so checkVerifyCode
					// and chekcMobileIsSame compare against the last code the server accepted.
					app.setmVerifyCode(randCode);
					app.setmSendTime(System.currentTimeMillis());
					app.setmMobile(mobile);
				} else {
					CommonUI.showHintShort(this, json.getString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUI.showHintShort(this, "获取验证码失败,请重试");
			}
		} else if (optCode == ProtocolCMD.CMD_USER_REGISTER) {
			// The progress view is hidden before parsing, so it closes on both the success and the
			// error paths.
			CommonUI.hideProgressView();
			try {
				JSONObject json = new JSONObject(respondContent);
				if (json.getString("code").equals("0000")) {
					PanXiaoFenApplication app = PanXiaoFenApplication
							.getInstance();
					// Clearing the stored code after success means a later registration attempt
					// needs a new code.
					app.setmVerifyCode(null);
					app.setmSendTime(0L);
					app.setmMobile(null);
					isRegisterSuccess = true;
					CommonUI.showHintShort(this, "注册成功");
					// An avatar is uploaded only if a cropped image was saved. Otherwise the
					// screen closes right away.
					if (isModifyHeader) {
						uploadHeader();
					} else {
						finish();
					}
				} else {
					CommonUI.showHintShort(this, json.getString("desc"));
					isRegisterSuccess = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUI.showHintShort(this, "注册失败,请重试");
				isRegisterSuccess = false;
			}
		} else if (optCode == ProtocolCMD.CMD_IS_REGISTER) {
			try {
				JSONObject json = new JSONObject(respondContent);
				// The is-registered result only shows a hint. It does not block the register
				// button.
				if (json.getString("code").equals("0000")) {
					int isRegister = json.getInt("isRegister");
					if (isRegister == 1) {
						CommonUI.showHintShort(this, "该号码已被注册");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onException(int optCode, Exception e) {
		if (optCode == ProtocolCMD.CMD_USER_REGISTER) {
			isRegisterSuccess = false;
		} else if (optCode == ProtocolCMD.CMD_SEND_VERIFY_CODE) {
			// Removing the pending countdown and posting arg1 0 ends the countdown at once, so the
			// button comes back without waiting out the 60 seconds.
			handler.removeMessages(0);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常, 请检查网络连接后重试");
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored, so one tap cannot send the code or the registration
		// twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_register:
			// A retry takes priority over validation: after a successful registration, tapping
			// again re-uploads the avatar instead of registering the same number again.
			if (isRegisterSuccess && !isUploadSuccess) {
				uploadHeader();
			} else if (checkNickName() && chekcMobileIsSame() && checkVerifyCode()
					&& checkPassword()) {
				register();
			}
			break;
		case R.id.img_register_header:
			// The window is dimmed to half opacity here, and the popup's dismiss listener sets it
			// back to 1.
			backgroundAlpha(0.5f);
			showPopWindow();
			break;
		case R.id.btn_verify_code:
			if (checkMobile()) {// 验证手机号
				sendVerifCode();// 发送验证码
				// The button is disabled before the countdown starts so it can't be tapped again
				// during the 60 seconds. Failure in onException re-enables it.
				VerifyCodeBtnState(false);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 60;
				handler.sendMessage(msg);
				etVerifyCode.requestFocus();
			} else {
				etMobile.requestFocus();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_shot:
			if (window != null) {
				window.dismiss();
			}
			openCamera();
			break;
		case R.id.btn_album:
			if (window != null) {
				window.dismiss();
			}
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The picked image is sent to the crop screen through the PHOTO_CROP branch of
			// onActivityResult.
			startActivityForResult(albumIntent, PHOTO_CROP);
			break;
		case R.id.btn_cancel:
			window.dismiss();
			break;
		default:
			break;
		}
	}

	private void register() {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// The nickname is URL-encoded as UTF-8 before sending. If encoding fails, the nickname
			// field is left out of the map.
			params.put(HttpProtocol.FIELD_NICKNAME,
					URLEncoder.encode(nickName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		// Only the MD5 hash of the password is sent, never the plain text.
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str(password));
		params.put(HttpProtocol.FIELD_CLIENT_TYPE, HttpProtocol.CLIENT_TYPE);
		// The progress view appears only when userRegister returns 0. Any other return leaves the
		// screen as it is, with no spinner to hide later.
		if (Home.getInstance().getHomeInterfaceImpl()
				.userRegister(params, this) == 0) {
			CommonUI.showProgressView(this);
		}
	}

	protected void sendVerifCode() {
		randCode = Util.randCode(6);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_TEMPLATE_ID, HttpProtocol.TEMPLATE_ID);
		// The code travels as a JSON template parameter, for example {"randcode":"123456"} for the
		// code 123456.
		params.put(HttpProtocol.FIELD_TEMPLATE_PARAM, "{\"randcode\":\""
				+ randCode + "\"}");
		Home.getInstance().getHomeInterfaceImpl()
				.sendVerifyCode(params, this);
	}

	private void queryMobileIsRegister() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		Home.getInstance().getHomeInterfaceImpl()
				.queryMobileIsRegister(params, this);
	}

	/**
	 * The trimmed field value is stored in mobile as a side effect, and the later requests send
	 * that value.
	 */
	private boolean checkMobile() {
		boolean result = false;
		mobile = etMobile.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			CommonUI.showHintShort(this, R.string.login_hint_mobile_null);
		} else if (!isMobileNo(mobile)) {
			CommonUI.showHintShort(this, R.string.login_hint_mobile_format_error);
		} else {
			result = true;
		}
		return result;
	}
	
	private boolean chekcMobileIsSame() {
		boolean result = false;
		if (checkMobile()) {
			String verfifyMobile = PanXiaoFenApplication.getInstance().getmMobile();
			// This rejects registration when no code was sent, or when the number was edited after
			// the code went to a different number.
			if (verfifyMobile == null || !verfifyMobile.equals(mobile)) {
				CommonUI.showHintShort(this, R.string.hint_verify_code_error);
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 校验手机号
	 */
	private boolean isMobileNo(String phone) {
		// matches() needs the whole string to fit: a 1 followed by exactly ten digits, eleven
		// digits in all. So 13800138000 passes, while 23800138000 or a twelve-digit number fails.
		String regex = "1[0-9]{10}";
		Pattern p= Pattern.compile(regex);
		Matcher m= p.matcher(phone);
		return m.matches();
	}

	private void VerifyCodeBtnState(boolean isEnable) {
		btnVerifyCode.setFocusable(isEnable);
		btnVerifyCode.setEnabled(isEnable);
	}

	private boolean checkNickName() {
		boolean result = false;
		nickName = etNickname.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			CommonUI.showHintShort(this, R.string.hint_nickname_null);
		} else if (nickName.length() < 2) {
			CommonUI.showHintShort(this, "昵称长度至少两个");
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkVerifyCode() {
		boolean result = false;
		verifyCode = etVerifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			CommonUI.showHintShort(this, R.string.hint_verify_code_null);
		} else if (!verifyCode.equals(PanXiaoFenApplication.getInstance().getmVerifyCode())) {
			CommonUI.showHintShort(this, R.string.hint_verify_code_error);
		} else if (System.currentTimeMillis() - PanXiaoFenApplication.getInstance().getmSendTime() > 30 * 60 * 1000) {
			CommonUI.showHintShort(this, R.string.hint_verify_code_invalid);
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkPassword() {
		boolean result = false;
		password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonUI.showHintShort(this, R.string.hint_pwd_null);
		} else if (password.length() < 6) {
			CommonUI.showHintShort(this, R.string.hint_pwd_length_error);
		} else {
			result = true;
		}
		return result;
	}

	private void showPopWindow() {
		// The popup is built once and reused. Its three buttons send clicks back to onClick, which
		// handles btn_shot, btn_album and btn_cancel.
		if (window == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.select_image_window, null);
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setFocusable(true);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setAnimationStyle(R.style.popupAnimation);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			
			view.findViewById(R.id.btn_shot).setOnClickListener(this);
			view.findViewById(R.id.btn_album).setOnClickListener(this);
			view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		}
		
		// The soft keyboard is hidden first so it does not cover the popup, which is anchored to
		// the bottom.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if (window != null) {
			window.showAtLocation((View) findViewById(R.id.linearlayout), Gravity.BOTTOM, 0, 0);
		}
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first. The dismiss listener then restores the window opacity.
		if (window != null && window.isShowing()) {
			window.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Each field is checked when it loses focus, so hints appear early. Leaving a valid
			// mobile number also asks the server whether it is already registered. The code field
			// is only checked for emptiness here, and the match is tested at registration.
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.et_nickname:
					checkNickName();
					break;
				case R.id.et_register_mobile:
					if (checkMobile()) {
						queryMobileIsRegister();
					}
					break;
				case R.id.et_register_verify_code:
					String verifCode = etVerifyCode.getText().toString().trim();
					if (TextUtils.isEmpty(verifCode)) {
						CommonUI.showHintShort(RegisterActivity.this, R.string.hint_verify_code_null);
					}
					break;
				case R.id.et_register_pwd:
					checkPassword();
					break;
				}
			}
		}
	}
	
	private void openCamera() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CommonUI.showHintShort(this, "存储设备不可用，不能拍照");
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo to temp.jpg at the root of external storage. The
			// PHOTO_GRAPH branch of onActivityResult reads the same path back.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent, PHOTO_GRAPH);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Flow: a camera or album result goes to the crop screen, and the crop result returns as
		// PHOTO_RESOULT with the bitmap in its extras.
		if (requestCode == PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
			startPhotoZoom(uri);
		}
		// 处理结果
		else if (data != null && requestCode == PHOTO_RESOULT) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				CommonUI.setViewGone(this, R.id.img_photo, false);
				Bitmap bit = bundle.getParcelable("data");
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bit.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                imgHeader.setImageBitmap(bit);
                // The cropped bitmap is saved as header.jpg, the file uploadHeader sends. A failed
                // save clears isModifyHeader so registration won't try to upload it.
                if (BitmapUtils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(), "header.jpg", bit)) {
                	isModifyHeader = true;
                } else {
                	isModifyHeader = false;
                	CommonUI.showHintShort(this, "图片保存失败，无法上传");
                }
			}
		} else if (data != null && requestCode == PHOTO_CROP) {
			startPhotoZoom(data.getData());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// This requests a square 1:1 crop scaled to 300 by 300. With return-data set to true, the
		// bitmap comes back in the result extras under "data" rather than in a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	
	private void uploadHeader() {
		File file = new File(Environment.getExternalStorageDirectory(), "header.jpg");
		Map<String, String> params = new HashMap<String,String>();  
    	params.put(HttpProtocol.FIELD_MOBILE, mobile);   
    	// The map holds the local path of header.jpg along with its name, and the mobile number
    	// links the avatar to the new account.
    	params.put(HttpProtocol.FIELD_FILE, file.getAbsolutePath());  
    	params.put(HttpProtocol.FIELD_FILE_NAME, file.getName());
    	params.put(HttpProtocol.FIELD_PORTAL, PanConstants.PORTAL);
    	params.put(HttpProtocol.FIELD_CLIENT, PanConstants.CLIENT);
		// The upload uses its own listener, so its replies don't pass through the activity's
		// onHttpRespondContent.
		HttpMultipartPost uploadPost = new HttpMultipartPost(this, params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int optCode, int httpCode, String respondContent) {
				Log.i("TAG", "upload result " + respondContent);
				try {
					JSONObject json = new JSONObject(respondContent);
					if (json.getString("code").equals("0000")) {
						CommonUI.showHintShort(RegisterActivity.this, "头像修改成功");
						isModifyHeader = false;
						// On success the screen closes. On failure it stays open, so tapping
						// register again retries the upload through the isRegisterSuccess branch.
						finish();
					} else {
						CommonUI.showHintShort(RegisterActivity.this, json.getString("desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUI.showHintShort(RegisterActivity.this, "修改头像失败，请重试");
				}
			}
			
			@Override
			public void onException(int optCode, Exception e) {
				CommonUI.showHintShort(RegisterActivity.this, "修改头像失败，请重试");
			}
		}, ProtocolCMD.CMD_UPLOAD_HEADER);
		
		uploadPost.execute();
	}
}
