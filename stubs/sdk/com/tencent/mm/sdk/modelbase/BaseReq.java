// Stand-in for WeChat SDK's BaseReq: the fields the app sets or reads.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
	public String openId;
}
