/*
 * Shows the personal center tab: avatar, nickname and record-voucher count, plus entries for
 * purchases, vouchers, collection and download management. updateUserInfo fills the three display
 * fields from the application's login state. It runs when the view is created, whenever the
 * fragment becomes visible to the user, and when a launched screen returns RESULT_CODE. Every tap
 * launches an activity under REQUEST_CODE; entries that need an account send a logged-out user to
 * the login screen with a hint instead.
 */
package com.obvanex.panxiaofen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanex.panxiaofen.CommonUI;
import com.obvanex.panxiaofen.PanXiaoFenApplication;
import com.obvanex.panxiaofen.R;
import com.obvanex.panxiaofen.activity.DownloadManagerActivity;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.activity.ModifyUserInfoActivity;
import com.obvanex.panxiaofen.activity.MyBuyActivity;
import com.obvanex.panxiaofen.activity.MyCollectActivity;
import com.obvanex.panxiaofen.activity.RecordVoucherActivity;
import com.obvanex.panxiaofen.model.UserInfo;
import com.obvanex.panxiaofen.utils.Util;
import com.obvanex.panxiaofen.view.CircleImageView;

/**
 * 个人中心界面
 */
public class PersonCenterFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "PersonCenterFragment";
	private View rootView;

	private CircleImageView imgHeader;
	private TextView tvUserName;
	private TextView tvVoucherCount;

	/**
	 * Request code for every screen opened from onClick; a child that finishes with RESULT_CODE
	 * under it triggers a refresh of the user info.
	 */
	public static final int REQUEST_CODE = 101;
	public static final int RESULT_CODE = 102;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 直接加载布局文件 即可
		rootView = inflater.inflate(R.layout.person_center_fragment, container, false);
		Log.d(TAG, "PersonCenterFragment :  onCreateView ");
		initView();
		return rootView;
	}

	/**
	 * Follows the menu-visibility flag by showing or hiding the root view; before onCreateView,
	 * getView is null and only the flag changes.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (this.getView() != null) {
			this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("TAG", "---------------" + isVisibleToUser);
		if (getUserVisibleHint()) {
			updateUserInfo();
		}
	}

	private void initView() {
		// 设置 listener
		rootView.findViewById(R.id.ll_pay).setOnClickListener(this);
		rootView.findViewById(R.id.ll_voucher_click).setOnClickListener(this);
		rootView.findViewById(R.id.ll_my_collect).setOnClickListener(this);
		rootView.findViewById(R.id.ll_download_manger).setOnClickListener(this);

		imgHeader = (CircleImageView) rootView.findViewById(R.id.img_person_header);
		imgHeader.setOnClickListener(this);
		tvUserName = (TextView) rootView.findViewById(R.id.tv_person_name);
		tvVoucherCount = (TextView) rootView.findViewById(R.id.tv_voucher);
		updateUserInfo();
		// 背景图片
		rootView.setBackgroundResource(R.drawable.person_center_bg);

	}
	
	/**
	 * Logged in: the avatar is loaded from the header URL, and the nickname and coupon count are
	 * shown. Logged out: the default avatar, an empty name and a voucher count of 0 are shown.
	 * Each widget is null-checked, so calls made before initView are ignored.
	 */
	public void updateUserInfo(){
		if (PanXiaoFenApplication.getInstance().isLogin()) {
			UserInfo info = PanXiaoFenApplication.getInstance().getUserInfo();
			if (imgHeader != null) {
				ImageLoader.getInstance().displayImage(info.getHeaderUrl(), imgHeader);
			}
			if (tvUserName != null) {
				tvUserName.setText(info.getNickName());
			}
			if (tvVoucherCount != null) {
				tvVoucherCount.setText("唱片券: " + info.getCouponsCount());
			}
		} else {
			if (imgHeader != null) {
				imgHeader.setImageResource(R.drawable.default_avatar);
			}
			if (tvUserName != null) {
				tvUserName.setText("");
			}
			if (tvVoucherCount != null) {
				tvVoucherCount.setText("唱片券: " + 0);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (Util.isFastDoubleClick())
			return;

		// A single Intent is filled by the switch and launched after it, so each case only chooses
		// the target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_person_header://头像
		{
			if (PanXiaoFenApplication.getInstance().isLogin()) {
				// 点击头像直接可以跳转到个人信息那个界面，
				intent.setClass(getActivity(), ModifyUserInfoActivity.class);
			} else {
				CommonUI.showHintShort(getActivity(), "查看个人信息，请登录");
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		}
		case R.id.ll_voucher_click://唱片券
		{
			if (PanXiaoFenApplication.getInstance().isLogin()) {
				intent.setClass(getActivity(), RecordVoucherActivity.class);
			} else {
				CommonUI.showHintShort(getActivity(), "登陆之后才能查看");
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		}
		// Download management is the one entry that opens without a login check.
		case R.id.ll_download_manger: {// 下载管理
			intent.setClass(getActivity(), DownloadManagerActivity.class);
			break;
		}
		case R.id.ll_my_collect://我的收藏
		{
			if (PanXiaoFenApplication.getInstance().isLogin()) {

				intent.setClass(getActivity(), MyCollectActivity.class);
			} else {
				CommonUI.showHintShort(getActivity(), "登陆之后才能查看个人收藏");
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		}
		case R.id.ll_pay://我的购买
		{
			if (PanXiaoFenApplication.getInstance().isLogin()) {
				intent.setClass(getActivity(), MyBuyActivity.class);
			} else {
				CommonUI.showHintShort(getActivity(), "登陆之后才能查看");
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		}
		default:
			break;
		}
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CODE under REQUEST_CODE refreshes the user info; any other result is
		// ignored.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			updateUserInfo();
		}
	}
}
