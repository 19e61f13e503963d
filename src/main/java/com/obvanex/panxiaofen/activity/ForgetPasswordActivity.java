/*
 * Resets a password through a code sent by text message. The mobile number is checked, a
 * six-character code is made on the device and sent through the server, and after a successful
 * send the code, send time and number are kept in the application object. The reset button then
 * checks the number, code and new password against that stored state and posts the MD5 of the new
 * password; success clears the stored state and closes the screen. Button enable states, plus a
 * countdown driven by messages with what 0, stop the user from resending or resubmitting while a
 * request is pending.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 找回密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener,OnHttpPostListener {
	private EditText etMobile;						//手机号输入框
	private EditText etVerifyCode;				//验证码输入框
	private EditText etPassword;					//密码输入框
	private Button btnVerifyCode;					//获取验证码按钮
	private Button btnSave;							    //重置密码按钮
	private String mobile;										//手机号
	private String verifyCode;								//验证码
	private String password;									//密码
	/**
	 * Replaced on each send. It only reaches the application object after the server answers with
	 * return code 0000, so a failed send leaves the earlier stored code in force.
	 */
	private String randCode;                        //扔过去的验证码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_forget_pwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		initView();
	}

	//获取验证码按钮倒计时，每秒刷新一次
	@Override
	public void onResult(Message msg) {
		// Messages with what 0 carry the seconds left in arg1. A click starts at 60: each tick
		// shows the count and queues the next tick with one less a second later, so the button
		// stays disabled for about 60 seconds until count 0 re-enables it and restores its label.
		if(msg.what == 0){
			int count = msg.arg1;
			if(count <= 0){
				VerifyCodeBtnState(true);
				btnVerifyCode.setText(R.string.btn_get_verif);
			}else{
				btnVerifyCode.setText(getString(R.string.btn_re_get_verif)+"("+count+")");
				count--;
				Message next = handler.obtainMessage(0);
				next.arg1 = count;
				handler.sendMessageDelayed(next, 1000);
			}
		}
	}

	private void initView() {		
		((TextView)findViewById(R.id.tv_title)).setText("忘记密码");
		
		etMobile = (EditText)findViewById(R.id.et_forget_mobile);
		etVerifyCode = (EditText)findViewById(R.id.et_forget_verify_code);
		etPassword = (EditText)findViewById(R.id.et_forget_pwd);
		btnVerifyCode = (Button)findViewById(R.id.btn_forget_verify_code);
		btnSave = (Button)findViewById(R.id.btn_forget);
		
		EditTextFocusChangeListener focusListener = new EditTextFocusChangeListener();
		CommonUI.setViewOnFocusChange(this, R.id.et_forget_mobile, focusListener);
		CommonUI.setViewOnFocusChange(this, R.id.et_forget_verify_code, focusListener);
		CommonUI.setViewOnFocusChange(this, R.id.et_forget_pwd, focusListener);
		CommonUI.setViewOnClick(this, R.id.btn_back, this);
		CommonUI.setViewOnClick(this, R.id.btn_forget_verify_code, this);
		CommonUI.setViewOnClick(this, R.id.btn_forget, this);
	}	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// The two commands answer with different keys: the code send uses returnCode and
		// description, while the reset uses code and desc.
		if(what == ProtocolCMD.CMD_SEND_VERIFY_CODE){
			try {
				JSONObject obj = new JSONObject(content);
				if(obj.getString("returnCode").equals("0000")){
					PanXiaoFenApplication application=PanXiaoFenApplication.getInstance();
					//验证码
					application.setmVerifyCode(randCode);
					//修改发送时间
					application.setmSendTime(System.currentTimeMillis());
					//记住手机号
					application.setmMobile(mobile);
				}else{
					CommonUI.showHintShort(this, obj.getString("description"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUI.showHintShort(this, "获取验证码失败,请重试");
			}
		}else if(what == ProtocolCMD.CMD_FORGET_PASSWORD){
			// Hidden first, so the spinner shown by modify goes away on every answer, success or
			// failure.
			CommonUI.hideProgressView();
			try {
				JSONObject obj = new JSONObject(content);
				if(obj.getString("code").equals("0000")){
					CommonUI.showHintShort(this, "重置密码成功");
					PanXiaoFenApplication application=PanXiaoFenApplication.getInstance();
					//清除验证码
					application.setmVerifyCode(null);
					//清除发送时间
					application.setmSendTime(0);
					//清除手机号
					application.setmMobile(null);
					finish();
				}else{
					// Failure and parse errors re-enable the save button, which onClick disabled
					// before the request.
					saveBtnState(true);
					CommonUI.showHintShort(this, "重置密码失败:"+obj.getString("desc"));
				}		
			} catch (JSONException e) {
				e.printStackTrace();
				saveBtnState(true);
				CommonUI.showHintShort(this, "重置密码失败,请重试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		if(what == ProtocolCMD.CMD_FORGET_PASSWORD){
			saveBtnState(true);
		}else if(what == ProtocolCMD.CMD_SEND_VERIFY_CODE){
			// Drops the pending countdown tick and posts count 0 at once, so onResult re-enables
			// the code button instead of waiting out the 60 seconds.
			handler.removeMessages(0);
			Message msg=new Message();
			msg.what=0;
			msg.arg1=0;
			handler.sendMessage(msg);
		}
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常, 请检查网络连接后重试");
	}
	
	
	/**
	 * Validates each field when it loses focus, so a bad value is flagged before the user reaches
	 * a button. Only hints are shown here, but checkMobile and checkPassword also refresh the
	 * cached mobile and password fields.
	 */
	private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_forget_mobile:
				if(!hasFocus)
					checkMobile();
				break;

			case R.id.et_forget_verify_code:
				if(!hasFocus){
					String verifyCode = etVerifyCode.getText().toString().trim();
					if(TextUtils.isEmpty(verifyCode)){
						CommonUI.showHintShort(ForgetPasswordActivity.this, R.string.hint_verify_code_null);
					}
				}
				break;
			case R.id.et_forget_pwd:
				if(!hasFocus){
					checkPassword();
				}
				break;
			}			
		}	
	}

	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick())
			return;
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_forget_verify_code:
			// checkMobile also stores the trimmed number in mobile, which sendVerifCode then puts
			// in the request.
			if(!checkMobile()){
				etMobile.requestFocus();
				break;
			}
			sendVerifCode();
			// The button is disabled and the countdown started without waiting for the server;
			// onException undoes this if the send fails.
			VerifyCodeBtnState(false);
			Message msg=new Message();
			msg.what=0;
			msg.arg1=60;
			handler.sendMessage(msg);
			etVerifyCode.requestFocus();
			break;
			
		case R.id.btn_forget:
			// Because the checks short-circuit, only the first failing check shows a hint.
			// checkPassword runs last and fills password, which modify then hashes.
			if(chekcMobileIsSame() && checkVerifyCode() && checkPassword()){
				saveBtnState(false);
				modify();
			}
			break;
		}
		
	}
	
	private void modify(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		// Only the MD5 digest of the new password is sent, the same form the login screen sends.
		params.put(HttpProtocol.FIELD_PASSWORD, MD5Util.getMD5Str(password));
		params.put(HttpProtocol.FIELD_CLIENT_TYPE, HttpProtocol.CLIENT_TYPE);
		int result = Home.getInstance().getHomeInterfaceImpl().forgetPassword(params, this);
		// A zero return is taken to mean the request went out, so only then is the progress view
		// shown.
		if(result == 0){
			CommonUI.showProgressView(this);
		}
	}
	
	protected void sendVerifCode() {
		randCode = Util.randCode(6);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_TEMPLATE_ID, HttpProtocol.TEMPLATE_ID);
		// The code is placed in a hand-built JSON object whose single key is randcode.
		params.put(HttpProtocol.FIELD_TEMPLATE_PARAM, "{\"randcode\":\""+randCode+"\"}");
		Home.getInstance().getHomeInterfaceImpl().sendVerifyCode(params, this);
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
	/**
	 * 检测手机是不是修改密码的手机
	 */
	private boolean chekcMobileIsSame(){
		boolean result=false;
		// The number must pass the format checks and equal the number stored at the last
		// successful send. With no successful send the stored value is null, so the check fails
		// with the wrong-code hint.
		if(checkMobile()){
			String verfifyMobile=PanXiaoFenApplication.getInstance().getmMobile();
			if(verfifyMobile!=null&&verfifyMobile.equals(mobile)){
				result=true;
			}else{
				CommonUI.showHintShort(this, R.string.hint_verify_code_error);
			}
			
		}
		return result;
	}
	   private boolean isMobileNo(String phone) {
	    	// matches() needs the whole input to fit: eleven digits starting with 1. So
	    	// 13800000000 passes, while 1380000000 (ten digits) and 23800000000 fail.
	    	String regex = "1[0-9]{10}";
	    	Pattern p = Pattern.compile(regex);
	    	Matcher m = p.matcher(phone);
	    	return m.matches(); 
	    }
	   /**
	     * 重置获取验证码按钮状态
	     */
	    private void VerifyCodeBtnState(boolean state){
	    	// Focusable and enabled are switched together, so the disabled button takes neither
	    	// clicks nor keyboard focus.
	    	btnVerifyCode.setFocusable(state);
	    	btnVerifyCode.setEnabled(state);
	    }
	   private boolean checkVerifyCode() {
		   boolean result = false;
		   verifyCode =etVerifyCode.getText().toString().trim();
		   if(TextUtils.isEmpty(verifyCode)){
			   CommonUI.showHintShort(this, R.string.hint_verify_code_null);
		   }else if(!verifyCode.equals(PanXiaoFenApplication.getInstance().getmVerifyCode())){
			   CommonUI.showHintShort(this, R.string.hint_verify_code_error);
		   }else if(System.currentTimeMillis()-PanXiaoFenApplication.getInstance().getmSendTime() > 30*60*1000){
			   CommonUI.showHintShort(this, R.string.hint_verify_code_invalid);
		   }else
			   result = true;
		   return result;
	   }	   
	   private boolean checkPassword() {
		   boolean result = false;
		   password = etPassword.getText().toString().trim();
		   if(TextUtils.isEmpty(password)){
			   CommonUI.showHintShort(this, R.string.hint_pwd_null);
		   }else if(password.length()<6){
			   CommonUI.showHintShort(this, R.string.hint_pwd_length_error);
		   }else
			   result = true;
		   
		   return result;
	   }
	   private void saveBtnState(boolean state){
		   btnSave.setFocusable(state);
		   btnSave.setEnabled(state);
	   }
}
