/*
 * Lets the logged-in user change their password. A tap on save reads and validates both fields,
 * disables the button, and sends the mobile number with MD5 hashes of the old and new passwords
 * through the home interface. The response callback hides progress and, on code "0000", stores the
 * new hash for auto login and closes the screen; another code, an unparseable body or a network
 * exception enables the button again with a hint. mobile, oldPassword and newPassword are fields
 * because the checks fill them and the callback reads them later.
 */
package com.obvanex.panxiaofen.activity;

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
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, OnHttpPostListener {
	private EditText etOldPassword;				//原密码输入框
	private EditText etNewPassword;				//新密码输入框
	private Button btnSave;						//修改密码按钮
	private String mobile;						//手机号
	private String oldPassword;					//原密码
	private String newPassword;					//新密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		etOldPassword = (EditText) findViewById(R.id.et_old_pwd);
		etNewPassword = (EditText) findViewById(R.id.et_new_pwd);
		btnSave = (Button) findViewById(R.id.btn_modify_pwd);
		CommonUI.setViewOnClick(this, R.id.btn_back, this);
		CommonUI.setViewOnClick(this, R.id.btn_modify_pwd, this);
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick())
			return;

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_modify_pwd:
			// && short-circuits, so the new password is read only when the old one passes, and
			// each failing check shows its own hint.
			if (checkOldPassword() && checkNewPassword()) {
				// Disabled before sending so a second tap cannot send another request; each
				// failure path in the callbacks enables it again.
				saveBtnState(false);
				modify();
			}
			break;
		}
	}

	private void modify() {
		// Read at send time and kept in the field so the success callback saves the same number.
		mobile = PanXiaoFenApplication.getInstance().getUserInfo().getMobile();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(HttpProtocol.FIELD_MOBILE, mobile);
		params.put(HttpProtocol.FIELD_OLD_PASSWORD, MD5Util.getMD5Str(oldPassword));
		params.put(HttpProtocol.FIELD_NEW_PASSWORD, MD5Util.getMD5Str(newPassword));
		int result = Home.getInstance().getHomeInterfaceImpl().modifyPassword(params, this);
		if (result == 0) {
			CommonUI.showProgressView(this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Responses for other commands are ignored here.
		if (what == ProtocolCMD.CMD_MODIFY_PASSWORD) {
			CommonUI.hideProgressView();
			try {
				JSONObject obj = new JSONObject(content);
				if (obj.getString("code").equals("0000")) {
					CommonUI.showHintShort(this, "修改密码成功");
					//保存新密码，自动登录时使用
					Util.saveUser(this, mobile, MD5Util.getMD5Str(newPassword), true);
					finish();
				} else {
					saveBtnState(true);
					CommonUI.showHintShort(this, "修改密码失败:" + obj.getString("desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveBtnState(true);
				CommonUI.showHintShort(this, "修改密码失败,请重试");
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		saveBtnState(true);
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, "网络异常, 请检查网络连接后重试");
	}

	private boolean checkOldPassword() {
		// Trimmed, so input of only spaces counts as empty; the trimmed text is what gets hashed.
		oldPassword = etOldPassword.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			CommonUI.showHintShort(this, R.string.hint_pwd_null);
			return false;
		}
		return true;
	}

	private boolean checkNewPassword() {
		boolean result = false;
		newPassword = etNewPassword.getText().toString().trim();
		if (TextUtils.isEmpty(newPassword)) {
			CommonUI.showHintShort(this, R.string.hint_pwd_null);
		} else if (newPassword.length() < 6) {
			CommonUI.showHintShort(this, R.string.hint_pwd_length_error);
		} else
			result = true;

		return result;
	}

	private void saveBtnState(boolean state) {
		// Focusable and enabled change together so the button can neither be tapped nor take focus
		// while a request is pending.
		btnSave.setFocusable(state);
		btnSave.setEnabled(state);
	}
}
