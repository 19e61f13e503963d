/*
 * Logs in with a mobile number and password. The fields are checked, the MD5 of the password is
 * posted, and the login button stays disabled until an answer or a network error arrives. On code
 * 0000 the user details from the response go into the application object, the credentials are
 * saved through Util.saveUser, result code 102 is set and the screen closes. The register and
 * forgot-password buttons open those screens on top of this one.
 */
package com.obvanex.panxiaofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Description: 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnHttpPostListener {
	private static final String TAG = "LoginActivity";
	private EditText etMobile;								//手机号输入框
	private EditText etPassword;							//密码输入框
	private Button btnLogin;									//登录按钮
	private String mobile;												//手机号
	private String password;											//密码
	/**
	 * Returned to the starting activity through setResult only after a successful login, so the
	 * caller can tell success apart from a plain close.
	 */
	private static final int RESULT_CODE=102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}

	private void initView() {
		etMobile = (EditText)findViewById(R.id.et_mobile);
		etPassword = (EditText)findViewById(R.id.et_pwd);
		btnLogin = (Button)findViewById(R.id.btn_login);

		CommonUI.setViewOnClick(this, R.id.btn_close, this);
		CommonUI.setViewOnClick(this, R.id.btn_register, this);
		CommonUI.setViewOnClick(this, R.id.btn_forget_pwd, this);
		CommonUI.setViewOnClick(this, R.id.btn_login, this);
		
		EditTextOnFocusChangerListener onFocusChangerListener = new EditTextOnFocusChangerListener();
		CommonUI.setViewOnFocusChangeListener(this, R.id.et_mobile, onFocusChangerListener);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		

		// Re-enabled before the command is checked, so every answer, even a failed or unparsable
		// one, lets the user try again.
		btnLogin.setEnabled(true);
		btnLogin.setFocusable(true);
		CommonUI.hideProgressView();
		if (what == ProtocolCMD.CMD_USER_LOGIN) {
			try {
				JSONObject obj = new JSONObject(content);
				// A successful answer must carry mobile, nickName, image and couponsCount; a
				// missing key throws JSONException and falls through to the retry hint below.
				if (obj.getString("code").equals("0000")) {
					CommonUI.showHintShort(this,"登录成功");
           PanXiaoFenApplication.getInstance().setIsLogin(true);
           UserInfo userInfo=new UserInfo();
           userInfo.setMobile(obj.getString("mobile"));
           userInfo.setNickName(obj.getString("nickName"));
           userInfo.setHeaderUrl(obj.getString("image"));
           userInfo.setCouponsCount(obj.getInt("couponsCount"));
           //保存到内存中
           PanXiaoFenApplication.getInstance().setUserInfo(userInfo);
					// Saves the mobile number with the MD5 digest rather than the plain password,
					// matching what login sends.
					Util.saveUser(this, mobile,MD5Util.getMD5Str(password), true);
					// Set before finish so the result reaches the caller.
					setResult(RESULT_CODE);
           finish();
					
				} else {
					CommonUI.showHintShort(this,"登录失败:"+obj.getString("desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUI.showHintShort(this,"登录失败,请重试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		btnLogin.setEnabled(true);
		btnLogin.setFocusable(true);
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常");
	}

	@Override
	public void onClick(View v) {
		// When Util.isFastDoubleClick returns true, the click is ignored for every button.
		if(Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
			
		case R.id.btn_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
			
		case R.id.btn_forget_pwd:
			Intent modifyIntent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(modifyIntent);
			break;
			
		case R.id.btn_login:
			// checkMobile runs first and fills mobile, then checkPwd fills password; both must
			// pass before login reads them, and a failure in the first skips the second.
			if(checkMobile() && checkPwd()){
				login();
				
				// Disabled after the request is handed off; onHttpRespondContent and onException
				// turn it back on.
				btnLogin.setEnabled(false);
				btnLogin.setFocusable(false);
			}
			break;
		}	
	}
	
	
	/**
	 * Only the mobile field is checked on focus loss; the password is checked only when login is
	 * tapped.
	 */
	private class EditTextOnFocusChangerListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_mobile:
				if(!hasFocus){
					String mobile = etMobile.getText().toString().trim();
					checkMobile();					
				}
				break;
			}	
		}	
	}
	
	private void login(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str(password));
		int ret = Home.getInstance().getHomeInterfaceImpl().userLogin(params, this);
		// A zero return is treated as the request being under way, so the progress view is shown
		// only then.
		if(ret == 0)
			CommonUI.showProgressView(this);
	}

	private boolean checkMobile() {
		boolean result = false;
	   mobile = etMobile.getText().toString().trim();
	   if(TextUtils.isEmpty(mobile)){
		   CommonUI.showHintShort(this, R.string.login_hint_mobile_null);
	   }else if(!isMobileNo(mobile)){
		   CommonUI.showHintShort(this, R.string.login_hint_mobile_format_error);
	   }else
		   result = true;
	   return result;
   }
	private boolean checkPwd() {
		// Only emptiness is checked here, unlike the six-character rule for a new password on the
		// reset screen.
		boolean result = true;
	    password = etPassword.getText().toString().trim();
	    if(TextUtils.isEmpty(password)){
	    	CommonUI.showHintShort(this, R.string.login_hint_pwd_null);
	    	result = false;
	    }
		return result;
	}

	//匹配11位手机号
    private boolean isMobileNo(String phone) {
    	// Whole-input match of eleven digits starting with 1. For example, 13912345678 passes and
    	// 139123456789 (twelve digits) fails.
    	String regex = "1[0-9]{10}";
    	Pattern p = Pattern.compile(regex);
    	Matcher m = p.matcher(phone);
    	return m.matches(); 
    }

}
