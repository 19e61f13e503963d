/*
 * Plain holder for the logged-in user's mobile number, nickname, avatar url and coupon count; the
 * password screen reads the mobile from the application's user info.
 */
package com.obvanex.panxiaofen.model;

/**
 * 登录用户信息
 */
public class UserInfo {

	private String mobile;
	private String nickName;
	/** 头像地址 */
	private String headerUrl;
	/** 唱片券数量 */
	private int couponsCount;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public int getCouponsCount() {
		return couponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		this.couponsCount = couponsCount;
	}
}
