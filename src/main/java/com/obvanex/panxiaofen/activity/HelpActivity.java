/*
 * Collects feedback text and a contact, checks both, and posts them. The contact must look like a
 * number of five or more digits, an eleven-digit mobile number or an email address. A progress
 * view covers the request and is hidden on any answer or network error. The screen closes only
 * when the server returns code 0000.
 */
package com.obvanex.panxiaofen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.Home;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.communication.HttpProtocol;
import com.obvanex.panxiaofen.communication.OnHttpPostListener;
import com.obvanex.panxiaofen.communication.ProtocolCMD;
import com.obvanex.panxiaofen.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Description: 意见反馈界面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener,OnHttpPostListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.tv_title)).setText("意见反馈");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}	
	
	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick())
			return;
		
		switch (v.getId()) {
		case R.id.btn_submit:
			submitFeedback();
			break;

		case R.id.btn_back:
			finish();
			break;
		}		
	}
	/**
	 * Returns true when any of three patterns passes Util.check; once result is true, the
	 * short-circuit or skips the later checks. For example, 12345 passes the first pattern, while
	 * 01234 fails it because the first digit must be 1 to 9.
	 */
	private boolean checkContact(String contact) {
		boolean result = false;
		
		String regex = "[1-9][0-9]{4,}";
		if(result || Util.check(contact, regex))
			result = true;
		regex = "1[0-9]{10}";
		if(result || Util.check(contact, regex))
			result = true;		
		regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		if(result || Util.check(contact, regex))
			result = true;		
		
		return result;
	}
	
	/**
	 * Checks run in order (content, then contact, then contact format), and the first failure
	 * shows its hint and returns before any request is made.
	 */
	private void submitFeedback(){
		EditText etContent = (EditText)findViewById(R.id.et_feedback_content);
		String content = etContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			CommonUI.showHintShort(this, "请输入反馈内容");
			return;
		}
		
		EditText etContact = (EditText)findViewById(R.id.et_contact);
		String contact = etContact.getText().toString().trim();
		if(TextUtils.isEmpty(contact)){
			CommonUI.showHintShort(this, "请输入联系方式");
			return;
		}
		if(!checkContact(contact)){
			CommonUI.showHintShort(this, "请输入正确的QQ/手机/邮箱");
			return;
		}
		HashMap<String, String> params = null;
		try {
			params = new HashMap<String, String>();
			// The contact is sent under the mobile field, whichever of the three forms it takes.
			params.put(HttpProtocol.FIELD_MOBILE, contact);
			// Only the content is URL-encoded, as UTF-8. Every Java platform must support UTF-8,
			// so the catch below is not expected to run.
			params.put(HttpProtocol.FIELD_FEEDBACK_CONTENT, URLEncoder.encode(content, "UTF-8"));
			int ret = Home.getInstance().getHomeInterfaceImpl().submitFeedback(params, this);
			if(ret == 0)
				CommonUI.showProgressView(this);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		if(what == ProtocolCMD.CMD_FEEDBACK){
			try {
				JSONObject obj = new JSONObject(content);
				String strCode = obj.getString("code");
				if(!TextUtils.isEmpty(strCode) && strCode.equals("0000")){
					CommonUI.showHintShort(this, "反馈成功");
					finish();
				}else{
					CommonUI.showHintShort(this, "反馈失败，请重试");
				}
			} catch (JSONException e) {
				// A response that is not valid JSON or lacks code is only logged; the progress
				// view is already hidden, but no hint is shown.
				e.printStackTrace();
			}  
			
		}
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常");
	}
}
